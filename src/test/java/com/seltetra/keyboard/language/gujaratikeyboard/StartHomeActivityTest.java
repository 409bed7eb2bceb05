/*
 * Tests the home screen's first run, which writes default settings and prepares the dictionary
 * files. It also tests loading the saved language's words, the hand-off to setup, the target of
 * each button and the rating dialog shown on back. Each test first calls
 * SetupKeyBoardActivityTest.keyboard with two flags. With (true, false), home opens setup for a
 * result. Word loading finishes in the background, so waitFor polls while running the main looper.
 * The static KeyboardSettings word list and its loaded flag are shared state, so they are reset
 * before each check of a load.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.seltetra.keyboard.language.online.ListThemeActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartHomeActivityTest {

    @Test
    public void theFirstRunWritesTheDefaultsOnceAndPreparesTheFiles() throws Exception {
        SetupKeyBoardActivityTest.keyboard(false, false);
        // Clearing the static list and flag makes the load run again, so "the" can only come from
        // this run.
        KeyboardSettings.wordList.clear();
        KeyboardSettings.wordsLoaded = false;
        StartHomeActivity home = Robolectric.setupActivity(StartHomeActivity.class);
        SharedPreferences prefs = home.getSharedPreferences(KeyboardSettings.prefsName, 0);
        assertFalse(prefs.getBoolean("isFirst", true));
        assertEquals("0clouds/clouds 1.png", prefs.getString("selectedTheme", null));
        assertTrue(new File(KeyboardSettings.photoFolderPath).isDirectory());
        File english = new File(home.getFilesDir(), "dictionaries/English.txt");
        // The copy of English.txt and the loading of its words both finish in the background, so
        // the test waits for both.
        waitFor(() -> english.length() > 0 && KeyboardSettings.wordList.contains("the"));

        // A second launch must not rewrite the defaults. isFirst is now false, so the changed
        // theme stays.
        prefs.edit().putString("selectedTheme", "chosen").commit();
        Robolectric.setupActivity(StartHomeActivity.class);
        assertEquals("chosen", prefs.getString("selectedTheme", null));
    }

    @Test
    public void homeLoadsTheWordFileOfTheSavedLanguage() throws Exception {
        SetupKeyBoardActivityTest.keyboard(true, true);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(KeyboardSettings.prefsName, 0).edit().putString("SelectLangName", "English").commit();
        File words = new File(context.getFilesDir(), "dictionaries/English.txt");
        words.getParentFile().mkdirs();
        // Writes a one-word dictionary, so its word proves that this file was the one loaded.
        Files.write(words.toPath(), "zebrafish\n".getBytes());
        KeyboardSettings.wordList.clear();
        // The flag is set to true with the list emptied, yet the file's word is still expected.
        // Home must therefore load the saved language's file whatever the flag says.
        KeyboardSettings.wordsLoaded = true;
        Robolectric.setupActivity(StartHomeActivity.class);
        waitFor(() -> KeyboardSettings.wordList.contains("zebrafish"));
    }

    /**
     * Polls up to 50 times with 100 ms sleeps, five seconds in all. The main looper is idled each
     * round so results posted back from background work are delivered, and the final assert fails
     * the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void homeOpensTheSetupAndANonOkResultClosesIt() {
        SetupKeyBoardActivityTest.keyboard(true, false);
        StartHomeActivity home = Robolectric.setupActivity(StartHomeActivity.class);
        ShadowActivity.IntentForResult setup = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SetupKeyBoardActivity.class.getName(), setup.intent.getComponent().getClassName());
        // A cancelled result from setup must close home.
        shadowOf(home).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachHomeButtonOpensWhatItNames() {
        SetupKeyBoardActivityTest.keyboard(true, true);
        StartHomeActivity home = Robolectric.setupActivity(StartHomeActivity.class);
        // Each row pairs a button id with the activity class its click must start.
        Object[][] buttons = {
                {R.id.ThemeLay, SliderThemeActivity.class}, {R.id.ImageLay, ThemeEditorActivity.class},
                {R.id.FontLay, FontActivity.class}, {R.id.SettingLay, KeyboardSettingActivity.class},
                {R.id.rateLay, RatingActivity.class}, {R.id.LangLay, LanguageActivity.class},
                {R.id.DictionaryLay, DictionaryActivity.class}};
        for (Object[] button : buttons) {
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // A long press on the theme button opens the online theme list instead.
        home.findViewById(R.id.ThemeLay).performLongClick();
        assertEquals(ListThemeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.TellFriednLay).performClick();
        // Share goes through a chooser, and rate us opens the store page for this package.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.rateusLay).performClick();
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheRateDialogWhoseButtonsRateShareAndExit() {
        SetupKeyBoardActivityTest.keyboard(true, true);
        StartHomeActivity home = Robolectric.setupActivity(StartHomeActivity.class);
        // Runs two seconds of delayed main-thread work from creation before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SetupKeyBoardActivityTest.pressBack(home);
        // Back shows a dialog instead of leaving at once. Its buttons are tried in turn, with exit
        // last because it finishes home.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btnrate).performClick();
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        rate.findViewById(R.id.btnshare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        rate.findViewById(R.id.btnexit).performClick();
        assertTrue(home.isFinishing());
    }
}
