package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.seltetra.keyboard.language.adapter.HintAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;

/**
 * The app's settings and shared keyboard state, held once in statics. loadPreferences reads the
 * preferences file prefsName under the keys the settings and theme screens write; the screens
 * set the matching static when they write a key, so the running keyboard sees it at once.
 */
public class KeyboardSettings {

    /** The one preferences file of the app; the theme screens and the keyboard open it by name. */
    public static final String prefsName = "THEME_PREFS";
    /** API 11 and later: preference editors use apply() and tasks the thread pool. */
    public static boolean useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    // General, sound and height tabs
    public static boolean autoCapitalize = true;
    public static boolean previewEnabled = true;
    public static boolean vibrationEnabled = false;
    public static boolean suggestionsEnabled = true;
    public static boolean soundEnabled = false;
    /** Volume 0..1, and the volume bar's step 0..100 it comes from. */
    public static float soundLevel = 0.5f;
    public static int soundProgress = 50;
    /** Keyboard heights in pixels; -1 means none chosen, so the keyboard uses its default. */
    public static int keyboardHeight = -1;
    public static int keyboardHeightLand = -1;
    public static int heightProgress = 1;
    public static int heightProgressLand = 2;
    /** Suggestion text size in sp, 10..19. */
    public static int suggestionTextSize = 14;

    // Colours and theme
    public static int textColorCode = Color.WHITE;
    public static int hintColor = Color.WHITE;
    /** The user chose the key text colour, so themes keep it. */
    public static boolean customColorEnabled = false;
    /** Key and top-bar alpha, 0..255. */
    public static int keyTransparency = 255;
    public static int topBgTransparency = 255;
    /** Bundled theme number 0..7, indexing the keyboard's theme tables. */
    public static int selectedThemeNo = 0;
    /** The theme the slider's pager shows; Apply applies it. */
    public static int currentThemePosition = 0;
    public static boolean onlineThemeSelected = false;
    public static boolean isStaticTheme = false;
    /** Folder of the applied downloaded theme, and the number of its theme<N> subfolder. */
    public static String themeFolderPath = "0clouds";
    public static int onlineThemeNo = 0;
    /** Folder that downloaded themes are unpacked into; ends in "/". */
    public static String themeDirectory;
    public static int folderNumber = 1;
    public static boolean customThemeActive = false;
    public static boolean isSelectAllDisabled = false;
    public static boolean isPhotoSet = false;
    public static boolean isLandscapePhotoSet = false;
    /** The portrait / landscape background is a colour (defaultBgColor), not an image. */
    public static boolean isPortraitBgColorChanged = false;
    public static boolean isLandscapeBgColorChanged = false;
    public static int defaultBgColor = Color.BLACK;
    public static int backgroundColorSetId = 0;
    public static int backgroundColorSetIdLand = 0;
    /** Palette positions selected in the editor's background and key text colour lists. */
    public static int bgColorPosition = 0;
    public static int currentFontColor = 0;
    /** Font index into fontPaths, saved as CurrFontStyle. */
    public static int currentFontStyle = 0;
    public static int selectedFontStyle = 0;
    /** Asset fonts; entry 0 is the default font. */
    public static String[] fontPaths = {"rob.ttf", "font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf",
            "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf"};
    public static boolean isEmojiSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    // Language
    /** Letter layout and word-list language: 0 Gujarati, 1 English. */
    public static int layoutIndex = 0;
    /** Saved as flg_lang_change: 0 Gujarati, 1 English, 2..4 the layout chooser's modes. */
    public static int languageMode = 0;
    public static int languageSwitchPending = 0;
    /** Phonetic typing (English letters give Gujarati words) is on. */
    public static boolean phoneticTypingEnabled = false;
    public static String selectedLangName = "Gujarati";
    public static int selectedLangIndex = 0;
    /** Languages chosen in the language screen, each as "name.id". */
    public static ArrayList<String> selectedLanguages = new ArrayList<>();
    public static ListAdapter languageAdapter;

    // Words
    public static ArrayList<String> wordList = new ArrayList<>();
    public static boolean wordsLoaded = false;
    /** Words added from the suggestion strip. */
    public static ArrayList<String> userWords = new ArrayList<>();
    public static ArrayList<String> templates = new ArrayList<>();
    /** The typed text that a chosen template replaces. */
    public static String typedWord = "";

    // Keyboard state
    public static boolean shiftState = false;
    /** 0: the shift key locks caps; 1: it shifts one letter. */
    public static int shiftMode = 1;
    public static boolean shiftPending = false;
    public static boolean keyHandled = false;
    public static boolean skipNextKey = false;
    public static boolean commitBlocked = false;
    public static int lastKeyCode = 0;
    public static int currentKeyCode = 0;
    public static int lastTracedKeyCode = 0;
    public static int emojiCategory = 0;
    public static String transliteratedWord = "";
    public static boolean googleSearchEnabled = true;
    public static boolean searchActive = false;
    public static boolean editorMode = false;
    public static boolean isTyping = false;
    public static int keyboardType = 0;
    public static boolean composingStarted = false;
    /** The keyboard is rebuilt when the open panel closes. */
    public static boolean keyboardReloadPending = false;
    public static boolean menuClosed = false;
    public static boolean swipeSuggestionPending = false;
    public static StringBuilder swipeTrace = new StringBuilder();
    public static int defaultLandscapeHeight = 0;

    // Paths and screen
    public static String filesDirPath;
    public static String photoFolderPath;
    public static int screenWidth;
    public static int screenHeight;

    // Reminders
    /** The photo reminder comes the next day at notificationHour:notificationMinute, plus notificationExtraMinute. */
    public static long notificationDelay = 24 * 60 * 60 * 1000L;
    public static int notificationHour = 10;
    public static int notificationMinute = 0;
    public static int notificationExtraMinute = 0;
    public static long nextNotificationTime = 0;
    public static int photoNotificationId = 1;
    public static int setupNotificationId = 2;
    public static Timer settingsTimer = new Timer();

    /**
     * Reads the preferences into the statics, with defaults for keys not written yet, and sets
     * the files paths and screen size.
     */
    public static void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        autoCapitalize = prefs.getBoolean("capsEnable", true);
        previewEnabled = prefs.getBoolean("prevEnable", true);
        vibrationEnabled = prefs.getBoolean("vibEnable", false);
        suggestionsEnabled = prefs.getBoolean("suggestionEnable", true);
        soundEnabled = prefs.getBoolean("soundEnable", false);
        soundLevel = prefs.getFloat("soundLevel", 0.5f);
        soundProgress = prefs.getInt("progress", 50);
        keyboardHeight = prefs.getInt("keyboardHeight", -1);
        keyboardHeightLand = prefs.getInt("keyboardHeightLand", -1);
        heightProgress = prefs.getInt("progressDefault", 1);
        heightProgressLand = prefs.getInt("progressDefaultLand", 2);
        suggestionTextSize = prefs.getInt("suggetiontextsize", 14);

        textColorCode = prefs.getInt("textColorCode", Color.WHITE);
        hintColor = prefs.getInt("hintColorCode", Color.WHITE);
        customColorEnabled = prefs.getBoolean("isColorCodeChange", false);
        keyTransparency = prefs.getInt("KeyTrans", 255);
        topBgTransparency = prefs.getInt("transparentTopbg", 255);
        selectedThemeNo = prefs.getInt("selectedThemeNo", 0);
        onlineThemeSelected = prefs.getBoolean("onlineThemeSelected", false);
        isStaticTheme = prefs.getBoolean("staticTheme", false);
        themeFolderPath = prefs.getString("folderName", "0clouds");
        isPhotoSet = prefs.getBoolean("isPhotoSet", false);
        isLandscapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
        isPortraitBgColorChanged = prefs.getBoolean("ispotraitbgcolorchange", false);
        isLandscapeBgColorChanged = prefs.getBoolean("islandscapebgcolorchange", false);
        defaultBgColor = prefs.getInt("defaultBgColor", Color.BLACK);
        backgroundColorSetId = prefs.getInt("backgroundColorsetid", 0);
        backgroundColorSetIdLand = prefs.getInt("backgroundColorsetidLand", 0);
        currentFontColor = prefs.getInt("CurrFontColor", 0);
        currentFontStyle = prefs.getInt("CurrFontStyle", 0);
        isEmojiSupported = prefs.getBoolean("emojisupport", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);

        languageMode = prefs.getInt("flg_lang_change", 0);
        phoneticTypingEnabled = prefs.getBoolean("chnagelangu", false);
        selectedLangName = prefs.getString("SelectLangName", "Gujarati");
        selectedLangIndex = prefs.getInt("SelectLang", 0);
        selectedLanguages = new ArrayList<>();
        try {
            JSONArray languages = new JSONArray(prefs.getString("SelectedLanguages", "[\"Gujarati.0\",\"English.1\"]"));
            for (int i = 0; i < languages.length(); i++) {
                selectedLanguages.add(languages.getString(i));
            }
        } catch (JSONException e) {
            Log.w("KeyboardSettings", "SelectedLanguages is not a JSON list", e);
        }
        templates = new ArrayList<>(prefs.getStringSet("templates", new HashSet<String>()));

        filesDirPath = context.getFilesDir().getAbsolutePath();
        themeDirectory = filesDirPath + "/themes/";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Stores the bundled theme number that the keyboard skins itself with. */
    public static void saveThemePosition(Context context, int position) {
        selectedThemeNo = position;
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt("selectedThemeNo", position);
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /** Rounds dp to whole pixels at the screen density: 20 dp at density 3 gives 60. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least the requested
     * size: a 4000x3000 image for 1000x700 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** The public method of that name, or null where this Android version has none. */
    public static Method findMethod(Class<?> type, String name) {
        try {
            return type.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The file path of a picked image: a file URI, a media document or a media content URI. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return getRealPathFromUri(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
        return getRealPathFromUri(context, uri);
    }

    /** Reads the media store's file path of a content URI; throws when the provider has none. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Themes both keyboard backgrounds with bundled theme themeIndex: its picture is the first
     * file of the asset folder named like the themeIndex-th entry of assets/albums.
     */
    public static void applyKeyboardTheme(Context context, int themeIndex) {
        writeKeyboardImages(context, themeImage(context, themeIndex), true, true);
    }

    /** Themes only the portrait background, so a landscape photo stays. */
    public static void applyThemeKeepingLandscapePhoto(Context context, int themeIndex) {
        writeKeyboardImages(context, themeImage(context, themeIndex), true, false);
    }

    /** Themes only the landscape background, so a portrait photo stays. */
    public static void applyThemeKeepingPortraitPhoto(Context context, int themeIndex) {
        writeKeyboardImages(context, themeImage(context, themeIndex), false, true);
    }

    /** Puts the applied downloaded theme's picture (pref selectedTheme) back as portrait background. */
    public static void resetDownloadedPortraitImage(Context context) {
        writeKeyboardImages(context, downloadedThemeImage(context), true, false);
    }

    public static void resetDownloadedLandscapeImage(Context context) {
        writeKeyboardImages(context, downloadedThemeImage(context), false, true);
    }

    private static Bitmap themeImage(Context context, int themeIndex) {
        AssetManager assets = context.getAssets();
        try {
            String folder = assets.list("albums")[themeIndex].replace(".png", "");
            InputStream in = assets.open(folder + "/" + assets.list(folder)[0]);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            Log.w("KeyboardSettings", "no picture for theme " + themeIndex, e);
            return null;
        }
    }

    private static Bitmap downloadedThemeImage(Context context) {
        return BitmapFactory.decodeFile(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString("selectedTheme", ""));
    }

    /**
     * Saves the picture as files/keyboard_image.png (portrait, screen width by keyboard height)
     * and/or keyboard_image_land.png. Without a picture the old backgrounds stay.
     */
    private static void writeKeyboardImages(Context context, Bitmap picture, boolean portrait, boolean landscape) {
        if (picture == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (portrait) {
            writeImage(picture, new File(context.getFilesDir(), "keyboard_image.png"), shortSide,
                    keyboardHeight == -1 ? longSide / 3 : keyboardHeight);
        }
        if (landscape) {
            writeImage(picture, new File(context.getFilesDir(), "keyboard_image_land.png"), longSide,
                    keyboardHeightLand == -1 ? shortSide / 2 : keyboardHeightLand);
        }
    }

    private static void writeImage(Bitmap picture, File file, int width, int height) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createScaledBitmap(picture, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w("KeyboardSettings", "cannot write " + file, e);
        }
    }

    /** The keyboard's language list (R.id.keyboardlang) for the languages the user selected. */
    public static void updateLanguageList(Context context) {
        languageAdapter = new com.seltetra.keyboard.language.adapter.LanguageListAdapter(context, selectedLanguages);
    }

    /** The suggestion strip's adapter. */
    public static ListAdapter createSuggestionAdapter(Context context, ArrayList<String> words, int padding, int width) {
        return new HintAdapter(context, words, padding, width);
    }

    /** Words of the word list and the user's words that start with the typed text, any case. */
    public static ArrayList<String> findWords(String typed) {
        String prefix = typed.toLowerCase();
        ArrayList<String> words = new ArrayList<>(wordList);
        words.addAll(userWords);
        ArrayList<String> found = new ArrayList<>();
        for (String word : words) {
            if (word.toLowerCase().startsWith(prefix)) {
                found.add(word);
            }
        }
        return found;
    }

    /** Words of the word list that start with the swipe's first letter and end with its last. */
    public static ArrayList<String> getSwipeWords(String firstLetter, String lastLetter) {
        ArrayList<String> found = new ArrayList<>();
        for (String word : wordList) {
            String lower = word.toLowerCase();
            if (lower.startsWith(firstLetter.toLowerCase()) && lower.endsWith(lastLetter.toLowerCase())) {
                found.add(word);
            }
        }
        return found;
    }

    /**
     * True when the field's private IME options name the option, qualified by the package when
     * one is given ("com.example.noMicrophoneKey"), in their comma-separated list.
     */
    public static boolean hasImeOption(String packageName, String option, EditorInfo editorInfo) {
        if (editorInfo == null || editorInfo.privateImeOptions == null) {
            return false;
        }
        String key = packageName == null ? option : packageName + "." + option;
        for (String given : editorInfo.privateImeOptions.split(",")) {
            if (given.trim().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Only the English letters have case, so only there shiftState and the view's shift follow the key. */
    public static boolean tracksShiftState() {
        return layoutIndex == 1;
    }
}
