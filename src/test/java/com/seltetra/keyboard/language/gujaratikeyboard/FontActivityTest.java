/*
 * Checks that picking a font row checks its box and stores its index under CurrFontStyle. It also
 * checks that the index survives a reload of the preferences and sets the typeface of the
 * suggestion words. The extra fontflg is false here, while the keyboard's menu opens this screen
 * with it true.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class FontActivityTest {

    @Test
    public void choosingAFontSavesItAndTheSuggestionsUseIt() {
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class,
                new Intent().putExtra("fontflg", false)).setup().get();
        ListView list = (ListView) fonts.findViewById(R.id.fontlist);
        // One row per entry in fontPaths.
        assertEquals(KeyboardSettings.fontPaths.length, list.getCount());
        list.getChildAt(3).findViewById(R.id.rlLang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.langselection)).isChecked());
        assertEquals(3, fonts.getSharedPreferences(KeyboardSettings.prefsName, 0).getInt("CurrFontStyle", 0));
        // Zeroing the static copy first proves that the 3 comes back from the stored preferences.
        KeyboardSettings.currentFontStyle = 0;
        KeyboardSettings.loadPreferences(fonts);
        assertEquals(3, KeyboardSettings.currentFontStyle);
        KeyboardSettings.layoutIndex = 0;
        // With layout 0 set, the first suggestion's hint view must use font path 3 as its family
        // name, read through Robolectric's typeface shadow.
        TextView hint = (TextView) KeyboardSettings.createSuggestionAdapter(fonts,
                new ArrayList<>(Arrays.asList("ગુજરાતી")), 0, 300).getView(0, null, list).findViewById(R.id.hint_item);
        assertEquals(KeyboardSettings.fontPaths[3],
                ((ShadowTypeface) Shadow.extract(hint.getTypeface())).getFontDescription().getFamilyName());
    }
}
