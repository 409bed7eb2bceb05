/*
 * Robolectric tests that drive the settings screen the way a user does, by clicking tabs, check
 * boxes and a dialog button and by tapping seek bars at their right end. Each test then checks two
 * things: what the screen stored in the shared preferences, and what
 * KeyboardSettings.loadPreferences reads back into its static fields. Before loading, each test
 * sets those statics to a different value, so a passing assertion shows that the load happened and
 * not leftover state. A view on a tab must be looked up through tab(), which clicks the tab and
 * drains the main looper first.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingActivityTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own activity,
     * started with "backflg" false.
     */
    private final KeyboardSettingActivity settings = Robolectric.buildActivity(KeyboardSettingActivity.class,
            new Intent().putExtra("backflg", false)).setup().get();
    /**
     * Opens the preference file under the same name KeyboardSettings uses, so the assertions see
     * what the screen wrote.
     */
    private final SharedPreferences prefs = settings.getSharedPreferences(KeyboardSettings.prefsName, 0);

    /**
     * Clicks the tab and idles the main looper so the work the click posted has run. Only then
     * does it look the view up in the whole activity.
     */
    private View tab(int tab, int view) {
        settings.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.findViewById(view);
    }

    /** A tap at the bar's right end, as a finger does it. */
    private void slideToTheEnd(View bar) {
        // Both events share one downTime, and the up comes 50 ms later. x is one pixel inside the
        // right edge so the touch lands on the bar, and y is its vertical middle.
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        // The touch goes through dispatchTouchEvent rather than setProgress, so the bar's own
        // touch handling and listener decide the value that is saved.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void generalSavesEachBoxAndTheKeyboardReadsItBack() {
        CheckBox caps = (CheckBox) tab(R.id.tabGeneral, R.id.checkBox1);
        caps.performClick();
        settings.findViewById(R.id.checkBox5).performClick();
        CheckBox suggestions = (CheckBox) settings.findViewById(R.id.checkBox5);
        // The default passed is the opposite of the box's state, so this passes only if
        // "capsEnable" was really written with the box's state.
        assertEquals(caps.isChecked(), prefs.getBoolean("capsEnable", !caps.isChecked()));
        KeyboardSettings.autoCapitalize = !caps.isChecked();
        KeyboardSettings.suggestionsEnabled = !suggestions.isChecked();
        KeyboardSettings.loadPreferences(settings);
        assertEquals(caps.isChecked(), KeyboardSettings.autoCapitalize);
        assertEquals(suggestions.isChecked(), KeyboardSettings.suggestionsEnabled);
    }

    @Test
    public void soundSavesItsSwitchAndVolume() {
        CheckBox sound = (CheckBox) tab(R.id.tabSound, R.id.checkBox4);
        sound.performClick();
        slideToTheEnd(settings.findViewById(R.id.seekBar1));
        // A tap at the right end is expected to store 100 under "progress".
        assertEquals(100, prefs.getInt("progress", 0));
        KeyboardSettings.soundEnabled = !sound.isChecked();
        KeyboardSettings.soundLevel = 0;
        KeyboardSettings.loadPreferences(settings);
        assertEquals(sound.isChecked(), KeyboardSettings.soundEnabled);
        // A stored progress of 100 must load as a sound level of 1f, within 0.001.
        assertEquals(1f, KeyboardSettings.soundLevel, 0.001f);
    }

    @Test
    public void heightSavesTheTopStepAndTheLargestSuggestionText() {
        SeekBar height = (SeekBar) tab(R.id.tabHeight, R.id.seekBarHeight);
        slideToTheEnd(height);
        slideToTheEnd(settings.findViewById(R.id.seekBarTextSize));
        // The height bar's top step is stored as 4. The pixel height depends on the screen, so it
        // is checked against whatever the screen stored under "keyboardHeight".
        assertEquals(4, prefs.getInt("progressDefault", 0));
        KeyboardSettings.keyboardHeight = 0;
        KeyboardSettings.suggestionTextSize = 0;
        KeyboardSettings.loadPreferences(settings);
        assertEquals(prefs.getInt("keyboardHeight", 0), KeyboardSettings.keyboardHeight);
        assertEquals(19, KeyboardSettings.suggestionTextSize);
    }

    @Test
    public void colourSavesTheColourChosenInThePicker() {
        // No colour is picked before the positive button is clicked. So the red text colour preset
        // here is what must be saved, and the preview's fill is expected to show the green hint
        // colour.
        KeyboardSettings.textColorCode = Color.RED;
        KeyboardSettings.hintColor = Color.GREEN;
        tab(R.id.tabColour, R.id.textColorBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isColorCodeChange", false));
        assertEquals(Color.GREEN, ((GradientDrawable) settings.findViewById(R.id.previewColorview)
                .getBackground()).getColor().getDefaultColor());
        // Zeroing the field before loading shows that the red comes back from the preferences.
        KeyboardSettings.textColorCode = 0;
        KeyboardSettings.loadPreferences(settings);
        assertEquals(Color.RED, KeyboardSettings.textColorCode);
    }

    @Test
    public void backReturnsHomeWhenStartedFromTheKeyboard() {
        // A second activity started with "flgbool" true, where back must open StartHomeActivity.
        // The test's own activity, started without it, must start nothing and finish.
        KeyboardSettingActivity fromKeyboard = Robolectric.buildActivity(KeyboardSettingActivity.class,
                new Intent().putExtra("flgbool", true)).setup().get();
        SetupKeyBoardActivityTest.pressBack(fromKeyboard);
        assertEquals(StartHomeActivity.class.getName(),
                shadowOf(fromKeyboard).getNextStartedActivity().getComponent().getClassName());
        SetupKeyBoardActivityTest.pressBack(settings);
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertTrue(settings.isFinishing());
    }
}
