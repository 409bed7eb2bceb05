/*
 * Renders the keyboard view into bitmaps with native graphics and compares pixels against the
 * drawables each theme should use. bind() commits the queued preferences, creates the service and
 * its input view, starts input on an EditText and moves the root view into that activity so it is
 * laid out. Helpers sample a key's top-centre pixel or a drawable's centre, or scan a key for a
 * label colour, and press() holds a key down and returns the preview's text view. Tests queue
 * preferences on the shared editor before calling bind(), and every later bind() builds a new
 * service.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import com.seltetra.keyboard.language.online.ZipExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard wears the theme the app's screens chose: each test writes the preferences as those
 * screens write them, binds the keyboard to a focused field and looks at what its views draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardThemeTest {
    private Context context;
    /**
     * One editor serves the whole test. Puts accumulate until bind() commits them, so a later
     * bind() sees earlier values too.
     */
    private SharedPreferences.Editor prefs;
    private KeyboardService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE).edit();
        // layoutIndex is static and survives between tests, so each test starts from layout 0.
        KeyboardSettings.layoutIndex = 0;
    }

    /** Binds the keyboard to a field; the field's window stands in for the keyboard's own. */
    private CustomKeyboardView bind() {
        prefs.commit();
        service = Robolectric.buildService(KeyboardService.class).create().get();
        service.onCreateInputView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        AppStart.startInput(service, field);
        ((ViewGroup) service.rootView.getParent()).removeView(service.rootView);
        activity.addContentView(service.rootView, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomKeyboardView) service.rootView.findViewById(R.id.keyboard);
    }

    /** The first key sending one of the codes (the shift key sends -1, or -978903 while shifted). */
    private static Keyboard.Key key(CustomKeyboardView keys, int... codes) {
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            for (int code : codes) {
                // Only each key's first code is compared. The error names just the first requested
                // code.
                if (key.codes[0] == code) {
                    return key;
                }
            }
        }
        throw new AssertionError("no key " + codes[0]);
    }

    private static Bitmap shown(View view) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The key's pixel near its top edge, clear of the label. */
    private static int at(CustomKeyboardView keys, Keyboard.Key key) {
        // Key coordinates are relative to the keyboard's padding. The sample is at the key's
        // horizontal middle, 3 px below its top.
        return shown(keys).getPixel(keys.getPaddingLeft() + key.x + key.width / 2, keys.getPaddingTop() + key.y + 3);
    }

    /** The same pixel of the drawable drawn at the key's size, as the keyboard should show it. */
    private static int at(Drawable drawable, Keyboard.Key key) {
        // The drawable is drawn at the key's own size, so stretched art lands on the same pixel as
        // in the keyboard.
        drawable.setBounds(0, 0, key.width, key.height);
        Bitmap bitmap = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(key.width / 2, 3);
    }

    private int at(int drawable, Keyboard.Key key) {
        return at(context.getDrawable(drawable), key);
    }

    private int middle(String drawable) {
        return middle(context.getDrawable(context.getResources().getIdentifier(drawable, "drawable", context.getPackageName())));
    }

    private static int middle(Drawable drawable) {
        // Comparing the centre of a 20x20 drawing compares fills regardless of the size each view
        // draws them at.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /** True when some pixel of the key shows the colour: its label does. */
    private static boolean labelled(CustomKeyboardView keys, Keyboard.Key key, int colour) {
        Bitmap bitmap = shown(keys);
        // The match must be exact, so at least one pixel of the label has to carry the colour
        // unblended.
        for (int x = key.x; x < key.x + key.width; x++) {
            for (int y = key.y; y < key.y + key.height; y++) {
                if (bitmap.getPixel(keys.getPaddingLeft() + x, keys.getPaddingTop() + y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts a finger on the key and gives back the text of the preview shown above it. */
    private static TextView press(CustomKeyboardView keys, Keyboard.Key key) {
        long now = SystemClock.uptimeMillis();
        // Sends only a down at the key's centre, so the key stays pressed for the checks that
        // follow. The preview is the first child of the latest popup window.
        keys.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                keys.getPaddingLeft() + key.x + key.width / 2f, keys.getPaddingTop() + key.y + key.height / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
    }

    @Test
    public void aBundledThemeDressesTheKeysTopBarAndPreview() {
        // as SliderThemeActivity.saveThemeSelection writes the fourth theme
        prefs.putBoolean("isColorCodeChange", false).putBoolean("onlineThemeSelected", false)
                .putInt("textColorCode", KeyboardService.themeColors[3]).putInt("selectedThemeNo", 3);
        CustomKeyboardView keys = bind();
        // The first key serves as the letter key. In language mode 1 it sends 'q', as checked
        // further down.
        Keyboard.Key letter = keys.getKeyboard().getKeys().get(0);
        assertEquals(at(R.drawable.key_unpresed40, letter), at(keys, letter));
        assertTrue(labelled(keys, letter, KeyboardService.themeColors[3]));
        // The shift key may send either code, depending on its state.
        Keyboard.Key shift = key(keys, -1, -978903);
        assertEquals(at(R.drawable.btn_shift_off10, shift), at(keys, shift));
        assertEquals(at(R.drawable.btn_small_space10, key(keys, -6002)), at(keys, key(keys, -6002)));
        assertEquals(at(R.drawable.btn_space10, key(keys, 32)), at(keys, key(keys, 32)));
        assertEquals(at(R.drawable.btn_back10, key(keys, -5)), at(keys, key(keys, -5)));
        assertEquals(at(R.drawable.btn_enter10, key(keys, -4)), at(keys, key(keys, -4)));
        // Art names end in the theme number and then "0", so selectedThemeNo 3 maps to the files
        // ending "40", for example top_bg40.
        assertEquals(middle("top_bg40"),
                middle(service.rootView.findViewById(R.id.llTopBg).getBackground()));

        TextView preview = press(keys, letter);
        assertEquals(at(R.drawable.key_presed40, letter), at(keys, letter));
        assertEquals(middle("preview_bg40"), middle(preview.getBackground()));
        assertEquals(KeyboardService.themeColors[3], preview.getCurrentTextColor());
    }

    /** The eight themes' art tells them apart, and each theme's pressed key from its normal one. */
    @Test
    public void eachBundledThemeHasItsOwnKeysTopBarAndPreview() {
        assertEquals(8, KeyboardService.themeColors.length);
        for (String art : new String[]{"key_unpresed", "key_presed", "top_bg", "preview_bg"}) {
            Set<Integer> colours = new HashSet<>();
            for (int theme = 1; theme <= 8; theme++) {
                colours.add(middle(art + theme + "0"));
            }
            // Eight distinct centre colours means no two themes share that art.
            assertEquals(art, 8, colours.size());
        }
        for (int theme = 1; theme <= 8; theme++) {
            // Each theme's pressed key must differ from its normal key at the centre.
            assertNotEquals(middle("key_unpresed" + theme + "0"), middle("key_presed" + theme + "0"));
        }
    }

    /**
     * A theme the list downloaded and unzipped dresses the keys and the top bar of a keyboard that
     * starts with it, which then switches language; with a file missing the first bundled theme does.
     */
    @Test
    public void aDownloadedThemeDressesTheKeysAndGivesWayWhenAFileIsMissing() {
        // Loading first sets themeDirectory, which the unzip below writes into.
        KeyboardSettings.loadPreferences(context);
        new ZipExtractor("stubs/server/data/keyboardo/themes/ocean.zip", KeyboardSettings.themeDirectory).unzip();
        // "folderName" stores the parent folder of theme0, the unzipped "ocean" folder.
        File theme = new File(KeyboardSettings.themeDirectory, "ocean/theme0");
        // as ApplyDownloadedSingleThemeActivity applies it
        prefs.putBoolean("onlineThemeSelected", true).putString("folderName", theme.getParent())
                .putInt("textColorCode", Color.WHITE);
        CustomKeyboardView keys = bind();
        Bitmap key = BitmapFactory.decodeFile(new File(theme, "mdpi/key_unpresed.9.png").getPath());
        Keyboard.Key letter = keys.getKeyboard().getKeys().get(0);
        assertEquals(key.getPixel(key.getWidth() / 2, key.getHeight() / 2), at(keys, letter));
        // Each of the three top-bar buttons must get a background from the downloaded theme.
        for (int button : new int[]{R.id.btn_Theme, R.id.btn_setting, R.id.keybaordicon}) {
            assertNotNull(service.rootView.findViewById(button).getBackground());
        }
        // Switching languageMode and refreshing rebuilds the layout. Only the first key's code is
        // checked after the switch.
        KeyboardSettings.languageMode = 1;
        KeyboardService.refreshKeyboard(); // as a pick in the keyboard's language list does
        assertEquals('q', keys.getKeyboard().getKeys().get(0).codes[0]);

        // With the pressed-key image gone, a new bind must draw the first bundled theme's keys. It
        // must also write "onlineThemeSelected" false; the read defaults to true, so a missing key
        // would fail.
        assertTrue(new File(theme, "mdpi/key_presed.9.png").delete());
        keys = bind();
        letter = keys.getKeyboard().getKeys().get(0);
        assertEquals(at(R.drawable.key_unpresed10, letter), at(keys, letter));
        assertFalse(context.getSharedPreferences(KeyboardSettings.prefsName, 0).getBoolean("onlineThemeSelected", true));
    }

    /** Behind the keys: the colour picked in the theme editor, and once a landscape photo is saved, that photo. */
    @Test
    public void theBackgroundIsTheEditorsColourOrItsPhoto() throws Exception {
        // Both orientation flags are set, so the portrait view shows the magenta editor colour.
        prefs.putInt("defaultBgColor", Color.MAGENTA).putBoolean("ispotraitbgcolorchange", true)
                .putBoolean("islandscapebgcolorchange", true);
        bind();
        View behind = service.rootView.findViewById(R.id.contents);
        assertEquals(Color.MAGENTA, middle(behind.getBackground()));

        Bitmap photo = Bitmap.createBitmap(40, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "keyboard_image_land.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set on the static, not in the preferences, because no new bind follows. The check runs
        // on the same service after the configuration turns landscape.
        KeyboardSettings.isLandscapeBgColorChanged = false; // as the editor leaves it with a landscape photo
        RuntimeEnvironment.setQualifiers("+land");
        service.onEvaluateInputViewShown();
        assertEquals(Color.CYAN, middle(behind.getBackground()));
    }

    /** Transparency, key text and hint colours, height, suggestion size and font as the editor and settings save them. */
    @Test
    public void transparencyColoursHeightSuggestionSizeAndFontReachTheKeyboard() throws Exception {
        // Queues theme 3, key alpha 100, top-bar alpha 60, red key text with isColorCodeChange
        // true, yellow hints, height 400, suggestion size 18 and font style 2.
        prefs.putInt("selectedThemeNo", 3).putInt("KeyTrans", 100).putInt("transparentTopbg", 60)
                .putInt("textColorCode", Color.RED).putBoolean("isColorCodeChange", true)
                .putInt("hintColorCode", Color.YELLOW).putInt("keyboardHeight", 400)
                .putInt("suggetiontextsize", 18).putInt("CurrFontStyle", 2);
        // get() waits until the word list for index 0 has loaded, so typing below can produce
        // suggestions.
        new WordLoadTask(context, 0).execute().get();
        CustomKeyboardView keys = bind();
        Keyboard.Key letter = keys.getKeyboard().getKeys().get(0);
        assertEquals(100, Color.alpha(at(keys, letter)));
        assertTrue(labelled(keys, letter, Color.RED));
        assertEquals(60, service.rootView.findViewById(R.id.llTopBg).getBackground().getAlpha());
        assertEquals(400, keys.getKeyboard().getHeight());

        // Twenty rounds of a 20 ms sleep and an idle give background suggestion work about 400 ms
        // to post its results to the main looper.
        service.onKey('ત', new int[]{'ત'});
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView hint = (TextView) ((ViewGroup) service.rootView.findViewById(R.id.horizontalListView1)).getChildAt(0)
                .findViewById(R.id.hint_item);
        assertEquals(Color.YELLOW, hint.getCurrentTextColor());
        // 18 sp converts to pixels through scaledDensity.
        assertEquals(18 * context.getResources().getDisplayMetrics().scaledDensity, hint.getTextSize(), 0.1f);
        TextView preview = press(keys, letter);
        assertEquals(Color.RED, preview.getCurrentTextColor());
        // Font style 2 maps to fontPaths[2].
        Typeface chosen = Typeface.createFromAsset(context.getAssets(), KeyboardSettings.fontPaths[2]);
        for (TextView text : new TextView[]{hint, preview}) {
            // The copy keeps each view's paint settings and swaps only the typeface. Equal widths
            // for mixed Gujarati and Latin text then show the chosen font is in use for both
            // scripts.
            Paint font = new Paint(text.getPaint());
            font.setTypeface(chosen);
            assertEquals(font.measureText("ગુજરાતી abc"), text.getPaint().measureText("ગુજરાતી abc"), 0.01f);
        }
    }
}
