/*
 * Opens the language chooser with the settings loaded from storage and unchecks the first row, so
 * only English stays chosen. It then checks the stored preferences, the shared adapter and the
 * name that loadPreferences reads back.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void leavingOnlyEnglishChosenMakesItTheKeyboardsLanguage() {
        KeyboardSettings.loadPreferences(RuntimeEnvironment.getApplication());
        LanguageActivity languages = Robolectric.setupActivity(LanguageActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.languageList);
        // Row 1 must be English, so row 0 is the other language, the one being unchecked.
        assertEquals("English", ((TextView) list.getChildAt(1).findViewById(R.id.textlang)).getText().toString());
        list.getChildAt(0).findViewById(R.id.llm).performClick();
        // Runs the main-looper work that the click posted before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.langselection)).isChecked());
        SharedPreferences prefs = languages.getSharedPreferences(KeyboardSettings.prefsName, 0);
        assertEquals(1, prefs.getInt("CurrLang", -1));
        // The choice is stored as a JSON array of name-dot-number entries, and the 1 after the dot
        // matches CurrLang.
        assertEquals("[\"English.1\"]", prefs.getString("SelectedLanguages", null));
        assertEquals("English", ((TextView) KeyboardSettings.languageAdapter.getView(0, null, list)
                .findViewById(R.id.textlang)).getText().toString());
        // Nulling the name first means the check below can only pass if loadPreferences reads it
        // back from storage.
        KeyboardSettings.selectedLangName = null;
        KeyboardSettings.loadPreferences(languages);
        assertEquals("English", KeyboardSettings.selectedLangName);
    }
}
