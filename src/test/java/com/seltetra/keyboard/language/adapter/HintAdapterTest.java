/*
 * Checks that a suggestion view from KeyboardSettings.createSuggestionAdapter shows its word in
 * the hint colour and text size held in KeyboardSettings.
 */
package com.seltetra.keyboard.language.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HintAdapterTest {

    @Test
    public void suggestionsShowInTheHintColourAndSizeOfTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // These static settings are set before the adapter is created.
        KeyboardSettings.layoutIndex = 1;
        KeyboardSettings.hintColor = Color.RED;
        KeyboardSettings.suggestionTextSize = 17;
        // The view at position 1 is a LinearLayout whose first child is the TextView for "help".
        TextView hint = (TextView) ((LinearLayout) KeyboardSettings.createSuggestionAdapter(context,
                new ArrayList<>(Arrays.asList("hello", "help")), 0, 600).getView(1, null, new LinearLayout(context)))
                .getChildAt(0);
        assertEquals("help", hint.getText().toString());
        assertEquals(Color.RED, hint.getCurrentTextColor());
        // The size is in sp, so 17 becomes pixels through scaledDensity: 17 px at a density of
        // 1.0.
        assertEquals(17 * context.getResources().getDisplayMetrics().scaledDensity, hint.getTextSize(), 0.01);
    }
}
