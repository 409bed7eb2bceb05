package prediction.ngram.language.model.word.dictionary;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Table of word pairs for next-word prediction: for each word, the words seen right after it and
 * how often. Sentences go in through addSentence (DictionaryLoadTask feeds it the sentences asset);
 * SENTENCE_START stands before the first word of each sentence and after its last, so the words
 * that start sentences are the followers of "-s-".
 */
public class SuggestionDictionary {

	public static final String SENTENCE_START = "-s-";

	/** Words are the runs of letters, marks, digits and apostrophes; anything else splits them. */
	private static final String WORD_SEPARATORS = "[^\\p{L}\\p{M}\\p{N}']+";

	private final HashMap<String, HashMap<String, Integer>> pairs = new HashMap<String, HashMap<String, Integer>>();

	/** The table needs nothing from the context; the service creates it with one. */
	public SuggestionDictionary(Context context) {
	}

	/**
	 * Counts each pair of neighbouring words of one sentence, lowercased as the service looks them
	 * up, with SENTENCE_START before the first word and after the last. A line without words adds
	 * nothing.
	 */
	public synchronized void addSentence(String sentence) {
		String previous = SENTENCE_START;
		for (String word : sentence.toLowerCase().split(WORD_SEPARATORS)) {
			if (word.length() > 0) {
				addPair(previous, word);
				previous = word;
			}
		}
		if (!previous.equals(SENTENCE_START)) {
			addPair(previous, SENTENCE_START);
		}
	}

	private void addPair(String word, String follower) {
		HashMap<String, Integer> followers = pairs.get(word);
		if (followers == null) {
			followers = new HashMap<String, Integer>();
			pairs.put(word, followers);
		}
		Integer count = followers.get(follower);
		followers.put(follower, count == null ? 1 : count + 1);
	}

	/**
	 * Returns a copy of the words seen after word (SENTENCE_START among them when word ended a
	 * sentence), or null for a word never seen.
	 */
	public synchronized HashSet<String> getFollowers(String word) {
		HashMap<String, Integer> followers = pairs.get(word);
		return followers == null ? null : new HashSet<String>(followers.keySet());
	}

	/** Returns how often follower came right after word, 0 when never. */
	public synchronized int getCount(String word, String follower) {
		HashMap<String, Integer> followers = pairs.get(word);
		Integer count = followers == null ? null : followers.get(follower);
		return count == null ? 0 : count;
	}
}
