/*
 * Backs the language selection list, where each row shows a language name and a checkbox. The
 * checkbox is ticked when the key "name.position" is in the shared
 * KeyboardSettings.selectedLanguages list. Tapping a row toggles its key in that list and keeps at
 * least one language selected. It then takes the layout index, the selected index and the name
 * from the newest entry and saves them all to shared preferences. Selection state lives in
 * KeyboardSettings, not in the adapter, and each key depends on both the name and the list
 * position.
 */
package com.seltetra.keyboard.language.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.RippleView;
import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;
import com.seltetra.keyboard.language.gujaratikeyboard.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class LanguageAdapter extends BaseAdapter {

	Context context = null;
	private LayoutInflater inflater;
	/**
	 * Display names. A row's position is also the index suffix of its selection key, so reordering
	 * this list changes which saved keys match which rows.
	 */
	ArrayList<String> languages;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public LanguageAdapter(Context context, ArrayList<String> languages) {
		this.context = context;
		this.languages = languages;
		// Preferences are opened once. The single editor collects writes until the click handler
		// applies or commits them.
		prefs = context.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	static class LanguageViewHolder {
		protected TextView label;
		protected CheckBox checkBox;
		RippleView ripple;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LanguageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.langs_item, null);
			holder = new LanguageViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.textlang);
			RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_lang);
			holder.ripple = (RippleView) convertView.findViewById(R.id.llm);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.langselection);
			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}
		holder.label.setText(languages.get(position));

		// A row is checked when its key is present. For example, "Hindi" at position 1 is checked
		// only if "Hindi.1" is in the list.
		if (KeyboardSettings.selectedLanguages.contains(languages.get(position) + "." + position))
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
		notifyDataSetChanged();

		Typeface typefacetextView = Typeface.createFromAsset(
				context.getAssets(), "book.otf");
		holder.label.setTypeface(typefacetextView);

		// Label color follows the checkbox state just set: black when selected, grey otherwise.
		if (holder.checkBox.isChecked()) {
			holder.label.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.label.setTextColor(Color.parseColor("#797979"));
		}
		notifyDataSetChanged();
		holder.ripple.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				KeyboardSettings.languageMode = 0;

				// When the row was unchecked, its key is appended, so it becomes the newest entry
				// and drives the layout index below.
				if (!holder.checkBox.isChecked()) {
					KeyboardSettings.selectedLanguages.add(languages.get(position) + "."
							+ position);
					holder.checkBox.setChecked(true);
				} else if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
					// The key is removed only when another language stays selected. Otherwise the
					// checkbox is re-checked and the list is left unchanged.
					if (KeyboardSettings.selectedLanguages.size() > 1) {
						KeyboardSettings.selectedLanguages.remove(languages.get(position) + "."
								+ position);
					} else {
						// at least one language stays selected
						holder.checkBox.setChecked(true);
					}
				}
				KeyboardSettings.updateLanguageList(context);

				// When one language is left, languageMode 0 is queued for saving here, and it is
				// written again further down.
				if (KeyboardSettings.selectedLanguages.size() == 1) {
					KeyboardSettings.languageMode = 0;
					prefsEditor.putInt("flg_lang_change",
							KeyboardSettings.languageMode);
				}

				// entries are stored as "name.index"; take the index of the last one
				String langIndex = KeyboardSettings.selectedLanguages
						.get(KeyboardSettings.selectedLanguages.size() - 1).substring(
								KeyboardSettings.selectedLanguages.get(KeyboardSettings.selectedLanguages.size() - 1)
										.lastIndexOf(".") + 1,
								KeyboardSettings.selectedLanguages
										.get(KeyboardSettings.selectedLanguages.size() - 1).length());

				// The number after the last dot of the newest entry becomes layoutIndex. For
				// example, "English.2" gives 2. parseInt throws if that suffix is not numeric.
				KeyboardSettings.layoutIndex = Integer.parseInt(langIndex);
				// selectedLangIndex points at the last entry of selectedLanguages, the same entry
				// langIndex was taken from.
				KeyboardSettings.selectedLangIndex = KeyboardSettings.selectedLanguages.size() - 1;
				setSelectedLangName(KeyboardSettings.selectedLanguages.get(KeyboardSettings.selectedLanguages.size() - 1));
				KeyboardSettings.languageMode = 0;

				// The whole selection list is saved as a JSON array string, together with the
				// derived layout index, position and name.
				JSONArray arrayCurrentLang = new JSONArray(KeyboardSettings.selectedLanguages);

				prefsEditor.putString("SelectedLanguages",
						arrayCurrentLang.toString());
				prefsEditor.putInt("CurrLang",
						Integer.parseInt(langIndex));
				prefsEditor.putInt("SelectLang",
						KeyboardSettings.selectedLangIndex);
				prefsEditor.putString(
						"SelectLangName", KeyboardSettings.selectedLangName);
				prefsEditor.putInt("flg_lang_change",
						KeyboardSettings.languageMode);
				// useApply chooses between an asynchronous apply and a synchronous commit of the
				// same queued edits.
				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}

				// Redraws the list so that every row's checkbox and label color match the updated
				// selection.
				LanguageAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Cuts the name at the first "(" if there is one, otherwise at the first ".". For example,
	 * "English (UK).3" gives "English " with a trailing space, and "English.2" gives "English". If
	 * neither character occurs, indexOf returns -1 and substring throws.
	 */
	private void setSelectedLangName(String langName) {
		String separator;

		if (langName.contains("(")) {
			separator = "(";
		} else {
			separator = ".";
		}

		KeyboardSettings.selectedLangName = langName.substring(0, langName.indexOf(separator, 0));

	}

}
