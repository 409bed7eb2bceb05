/*
 * Robolectric tests for the static KeyboardSettings helpers. loadPreferences copies stored values
 * into public static fields, and pure helpers convert dp, pick bitmap sample sizes, look up words
 * and match IME options. Another helper rebuilds the portrait background from a downloaded theme's
 * picture. Statics are shared between tests, so each test writes the preferences or fields it
 * depends on before calling in, and some first set a field to a non-default value so the assertion
 * proves it was overwritten.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file name is written out here. It must match KeyboardSettings.prefsName, or
     * loadPreferences would not see these writes.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("THEME_PREFS", Context.MODE_PRIVATE);

    @Test
    public void whatTheScreensSaveIsReadBackUnderTheirKeys() {
        // Each key is written under its stored spelling, such as "suggetiontextsize", with a
        // non-default value, so each matching field assertion shows that key was read.
        // "SelectedLanguages" is an array string that must come back as a list.
        prefs.edit().putBoolean("capsEnable", false).putFloat("soundLevel", 0.35f).putInt("progressDefault", 3)
                .putInt("suggetiontextsize", 17).putInt("hintColorCode", Color.RED).putInt("CurrFontStyle", 4)
                .putInt("KeyTrans", 100).putBoolean("onlineThemeSelected", true).putString("folderName", "/t/neon")
                .putBoolean("ispotraitbgcolorchange", true).putInt("flg_lang_change", 1)
                .putString("SelectedLanguages", "[\"English.1\"]")
                .putStringSet("templates", Collections.singleton("See you.")).commit();
        // The theme number goes through saveThemePosition rather than a direct put. Zeroing the
        // field afterwards makes the last check depend on the load.
        KeyboardSettings.saveThemePosition(context, 5);
        KeyboardSettings.selectedThemeNo = 0;

        KeyboardSettings.loadPreferences(context);

        assertFalse(KeyboardSettings.autoCapitalize);
        assertEquals(0.35f, KeyboardSettings.soundLevel, 0);
        assertEquals(3, KeyboardSettings.heightProgress);
        assertEquals(17, KeyboardSettings.suggestionTextSize);
        assertEquals(Color.RED, KeyboardSettings.hintColor);
        assertEquals(4, KeyboardSettings.currentFontStyle);
        assertEquals(100, KeyboardSettings.keyTransparency);
        assertTrue(KeyboardSettings.onlineThemeSelected);
        assertEquals("/t/neon", KeyboardSettings.themeFolderPath);
        assertTrue(KeyboardSettings.isPortraitBgColorChanged);
        assertEquals(1, KeyboardSettings.languageMode);
        assertEquals(Arrays.asList("English.1"), KeyboardSettings.selectedLanguages);
        assertEquals(Arrays.asList("See you."), KeyboardSettings.templates);
        assertEquals(5, KeyboardSettings.selectedThemeNo);
        // filesDirPath comes from the context's files directory, not from a stored key.
        assertEquals(context.getFilesDir().getAbsolutePath(), KeyboardSettings.filesDirPath);
    }

    @Test
    public void keysNotYetSavedGiveTheDefaults() {
        // Clearing removes every key so each read falls back to its default. The statics are set
        // to non-defaults first, so any field the load skipped would fail below.
        prefs.edit().clear().commit();
        KeyboardSettings.keyboardHeight = 700;
        KeyboardSettings.keyTransparency = 3;
        KeyboardSettings.suggestionsEnabled = false;

        KeyboardSettings.loadPreferences(context);

        assertEquals(-1, KeyboardSettings.keyboardHeight);
        assertEquals(255, KeyboardSettings.keyTransparency);
        assertTrue(KeyboardSettings.suggestionsEnabled);
        assertTrue(KeyboardSettings.autoCapitalize);
        assertEquals(Color.WHITE, KeyboardSettings.textColorCode);
        assertEquals("Gujarati", KeyboardSettings.selectedLangName);
        assertEquals(Arrays.asList("Gujarati.0", "English.1"), KeyboardSettings.selectedLanguages);
        assertTrue(KeyboardSettings.templates.isEmpty());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAreRoundedToPixelsAtTheScreenDensity() {
        // xxhdpi is density 3. So 20 dp gives 60, -8 keeps its sign as -24, and 1.5 gives 4.5,
        // which is rounded up to 5.
        assertEquals(60, KeyboardSettings.dpToPx(context, 20f));
        assertEquals(-24, KeyboardSettings.dpToPx(context, -8));
        assertEquals(5, KeyboardSettings.dpToPx(context, 1.5f));
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000x3000 into 1000x700, a sample size of 4 gives 1000x750, still at least the
        // request, while 8 would give 500x375. For 1080x1820, halving the height to 1500 already
        // falls below 1820, so the size stays 1.
        assertEquals(4, KeyboardSettings.calculateInSampleSize(options, 1000, 700));
        assertEquals(1, KeyboardSettings.calculateInSampleSize(options, 1080, 1820));
    }

    @Test
    public void aDownloadedThemesPictureBecomesOnlyThePortraitBackgroundAtKeyboardHeight() throws Exception {
        // A 40x30 PNG is saved in the files directory and its path stored as "selectedTheme".
        // keyboardHeight 200 sets the height of the result.
        File picture = new File(context.getFilesDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("selectedTheme", picture.getPath()).commit();
        KeyboardSettings.keyboardHeight = 200;

        KeyboardSettings.resetDownloadedPortraitImage(context);

        Bitmap image = BitmapFactory.decodeFile(new File(context.getFilesDir(), "keyboard_image.png").getPath());
        // The 40x30 picture must come out as wide as the display's shorter side and exactly
        // keyboardHeight tall, with no landscape file written.
        assertEquals(Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels), image.getWidth());
        assertEquals(200, image.getHeight());
        assertFalse(new File(context.getFilesDir(), "keyboard_image_land.png").exists());
    }

    @Test
    public void aTypedPrefixFindsListAndUserWordsInAnyCase() {
        // Both static lists are replaced with mutable lists. For "hEl", "Hello" and "help" match
        // regardless of case, "world" does not, and list words come before user words.
        KeyboardSettings.wordList = new java.util.ArrayList<>(Arrays.asList("Hello", "help", "world"));
        KeyboardSettings.userWords = new java.util.ArrayList<>(Arrays.asList("helm"));
        assertEquals(Arrays.asList("Hello", "help", "helm"), KeyboardSettings.findWords("hEl"));
    }

    @Test
    public void imeOptionsAreMatchedWithTheirPackage() {
        EditorInfo field = new EditorInfo();
        // Entries are split on the comma and the space after it is ignored. With a package, the
        // entry must read package plus "." plus name; with null, only a bare entry such as "nm"
        // matches, so the prefixed "noMicrophoneKey" does not.
        field.privateImeOptions = "com.example.noMicrophoneKey, nm";
        assertTrue(KeyboardSettings.hasImeOption("com.example", "noMicrophoneKey", field));
        assertTrue(KeyboardSettings.hasImeOption(null, "nm", field));
        assertFalse(KeyboardSettings.hasImeOption(null, "noMicrophoneKey", field));
    }
}
