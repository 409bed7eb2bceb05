/*
 * Shows the keyboard languages and highlights the row at KeyboardSettings.selectedLangIndex. A tap
 * records that row as the selection and parses layoutIndex from the entry's suffix. It starts a
 * background dictionary load for the language name when the dictionary file exists and tells the
 * running keyboard service to reset its language mode. Finally it saves index, id and name with a
 * blocking commit.
 */
package com.seltetra.keyboard.language.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardService;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.io.File;
import java.util.ArrayList;

import prediction.ngram.language.model.word.dictionary.DictionaryLoadTask;

/**
 * Each entry ends in '.' plus a numeric id. For example, with "Gujarati.5" the row shows
 * "Gujarati" and a click stores 5 as layoutIndex.
 */
public class LanguageListAdapter extends BaseAdapter {

	ArrayList<String> languages;
	Context context = null;
	private LayoutInflater inflater;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public LanguageListAdapter(Context context, ArrayList<String> languages) {
		this.context = context;
		this.languages = languages;
		prefs = context.getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Derives the language name from the entry: the text before the first '(' if there is one,
	 * else the text before the first '.', else the whole string. For example, "Marathi(IN).3"
	 * gives "Marathi" and "Hindi.2" gives "Hindi". The name is stored in selectedLangName before
	 * the file check, so it changes even when no dictionary file exists.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionary(String lang) {
		String langName = lang;
		if (lang.contains("(")) {
			langName = lang.substring(0, lang.indexOf("(", 0));
		} else {
			if (lang.indexOf(".", 0) >= 0)
				langName = lang.substring(0, lang.indexOf(".", 0));
		}
		KeyboardSettings.selectedLangName = langName;

		File dictionaryFile = new File(KeyboardSettings.filesDirPath + "/dictionaries/"
				+ langName + ".txt");
		// The load runs only if filesDirPath/dictionaries/<name>.txt exists; otherwise no dictionary is
		// loaded.
		if (dictionaryFile.exists()) {

			DictionaryLoadTask moduleLoader = new DictionaryLoadTask(context);
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the load run alongside other
            // AsyncTasks instead of queuing on the serial default. It needs API 11, which the
            // TargetApi annotation declares.
            moduleLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[] {dictionaryFile});
		}
	}

	@Override
	public String getItem(int position) {
		return languages.get(position);
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LanguageHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.keypad_langs_item_green, null);
			holder = new LanguageHolder();
			holder.label = (TextView) view
					.findViewById(R.id.textlang);

			view.setTag(holder);

		} else {
			holder = (LanguageHolder) view.getTag();
		}

		// The display text is everything before the last '.', so "Hindi (India).7" shows "Hindi
		// (India)". An entry without '.' makes lastIndexOf return -1, and substring then throws.
		String langName = languages.get(position).substring(0,
				languages.get(position).lastIndexOf("."));

		holder.label.setText(langName);

		if (KeyboardSettings.selectedLangIndex == position) {
			view.setBackgroundResource(R.drawable.patti_bg_selected);
		} else {
			view.setBackgroundResource(R.drawable.patti_bg_unselected);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				KeyboardSettings.selectedLangIndex = position;

				// Integer.parseInt throws NumberFormatException if the text after the last '.' is
				// not a whole number.
				KeyboardSettings.layoutIndex = Integer.parseInt(languages.get(
						position).substring(
						languages.get(position).lastIndexOf(".") + 1,
						languages.get(position).length()));

				// Must run before the preference writes, because it sets the selectedLangName that
				// is saved below.
				loadDictionary(languages.get(position).toString());

				((KeyboardService) KeyboardService.inputService)
						.resetLanguageMode();

				prefsEditor.putInt("CurrLang",
						KeyboardSettings.layoutIndex);

				prefsEditor.putInt("SelectLang",
						KeyboardSettings.selectedLangIndex);
				prefsEditor.putString("SelectLangName",
						KeyboardSettings.selectedLangName);
				prefsEditor.commit();

				notifyDataSetChanged();
			}
		});
		return view;
	}

	static class LanguageHolder {

		protected TextView label;
	}

}
