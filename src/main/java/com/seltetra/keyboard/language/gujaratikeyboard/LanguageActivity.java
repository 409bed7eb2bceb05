package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.seltetra.keyboard.language.adapter.LanguageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard's languages, chosen through LanguageAdapter. Position 0 is Gujarati and 1 is
 * English, the order of KeyboardSettings.currentLang.
 */
public class LanguageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		ArrayList<String> languages = new ArrayList<>(Arrays.asList("Gujarati", "English"));
		((ListView) findViewById(R.id.languageList)).setAdapter(new LanguageAdapter(this, languages));
	}
}
