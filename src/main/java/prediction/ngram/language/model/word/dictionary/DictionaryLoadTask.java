package prediction.ngram.language.model.word.dictionary;

import android.content.Context;
import android.os.AsyncTask;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads word data off the UI thread, in one of two shapes. Made with a context alone and run with
 * word files (one word a line, such as dictionaries/English.txt), it replaces
 * KeyboardSettings.wordList with their words. Made with a SuggestionDictionary and run with no
 * arguments, it fills that table from the SENTENCES asset, one sentence a line.
 */
public class DictionaryLoadTask extends AsyncTask<Object, Void, ArrayList<String>> {

	public static final String SENTENCES = "sentences.txt";

	Context context;
	SuggestionDictionary dictionary;

	public DictionaryLoadTask(Context context) {
		this.context = context;
	}

	public DictionaryLoadTask(Context context, SuggestionDictionary dictionary) {
		this.context = context;
		this.dictionary = dictionary;
	}

	/**
	 * Returns the non-blank, trimmed lines of the given files, or null when filling the pair
	 * table. A file that cannot be read adds no words.
	 */
	@Override
	protected ArrayList<String> doInBackground(Object... files) {
		try {
			if (dictionary != null) {
				for (String sentence : readLines(context.getAssets().open(SENTENCES))) {
					dictionary.addSentence(sentence);
				}
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		ArrayList<String> words = new ArrayList<String>();
		for (Object file : files) {
			try {
				for (String line : readLines(new FileInputStream((File) file))) {
					if (line.trim().length() > 0) {
						words.add(line.trim());
					}
				}
			} catch (IOException e) {
			}
		}
		return words;
	}

	/** On the UI thread the word list takes the words read, in the same list object. */
	@Override
	protected void onPostExecute(ArrayList<String> words) {
		if (words != null) {
			KeyboardSettings.wordList.clear();
			KeyboardSettings.wordList.addAll(words);
			KeyboardSettings.wordsLoaded = true;
		}
	}

	private static ArrayList<String> readLines(InputStream in) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}
}
