package prediction.ngram.language.model.word.dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Ranking rules of next-word prediction: edit distance between two words, the closest of a list
 * of words, and words ordered by how often they were seen.
 */
public class SuggestionRanker {

	/**
	 * Returns the word of words nearest to word by edit distance. Among equally near words the one
	 * with the higher count wins (counts.get(i) belongs to words.get(i)), and on a full tie the
	 * first. An empty list gives "".
	 */
	public static String bestMatch(String word, ArrayList<String> words,
			ArrayList<Integer> counts) {
		String best = "";
		int bestDistance = Integer.MAX_VALUE;
		int bestCount = Integer.MIN_VALUE;
		for (int i = 0; i < words.size(); i++) {
			int d = distance(word, words.get(i));
			if (d < bestDistance || (d == bestDistance && counts.get(i) > bestCount)) {
				best = words.get(i);
				bestDistance = d;
				bestCount = counts.get(i);
			}
		}
		return best;
	}

	/**
	 * Returns the words of counts, most frequent first; words seen equally often keep alphabetical
	 * order.
	 */
	public static ArrayList<String> sortByCount(final Map<String, Integer> counts) {
		ArrayList<String> words = new ArrayList<String>(counts.keySet());
		Collections.sort(words, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int byCount = counts.get(b).compareTo(counts.get(a));
				return byCount != 0 ? byCount : a.compareTo(b);
			}
		});
		return words;
	}

	/**
	 * Levenshtein distance: the fewest single-character inserts, deletes and replacements that turn
	 * a into b.
	 */
	public static int distance(String a, String b) {
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int replace = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
				current[j] = Math.min(replace, Math.min(previous[j], current[j - 1]) + 1);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[b.length()];
	}
}
