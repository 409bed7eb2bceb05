package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontActivityTest {

    @Test
    public void choosingAFontSavesItForTheKeyboard() {
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class,
                new Intent().putExtra("fontflg", false)).setup().get();
        ListView list = (ListView) fonts.findViewById(R.id.fontlist);
        assertEquals(KeyboardSettings.fontPaths.length, list.getCount());
        list.getChildAt(3).findViewById(R.id.rlLang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.langselection)).isChecked());
        assertEquals(3, fonts.getSharedPreferences(KeyboardSettings.prefsName, 0).getInt("CurrFontStyle", 0));
        KeyboardSettings.currentFontStyle = 0;
        KeyboardSettings.loadPreferences(fonts);
        assertEquals(3, KeyboardSettings.currentFontStyle);
    }
}
