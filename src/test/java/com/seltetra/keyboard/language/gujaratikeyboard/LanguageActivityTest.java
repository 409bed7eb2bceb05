package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void choosingEnglishSavesItAsTheKeyboardsLanguage() {
        LanguageActivity languages = Robolectric.setupActivity(LanguageActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.languageList);
        assertEquals("English", ((TextView) list.getChildAt(1).findViewById(R.id.textlang)).getText().toString());
        list.getChildAt(1).findViewById(R.id.llm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = languages.getSharedPreferences(KeyboardSettings.prefsName, 0);
        assertEquals(1, prefs.getInt("CurrLang", -1));
        assertEquals("English", prefs.getString("SelectLangName", null));
        assertTrue(prefs.getString("SelectedLanguages", "").contains("English.1"));
        KeyboardSettings.selectedLangName = null;
        KeyboardSettings.loadPreferences(languages);
        assertEquals("English", KeyboardSettings.selectedLangName);
    }
}
