/*
 * Binds the keyboard service to a text field in a plain activity, with the Latin-letter layout and
 * its word list loaded. It then drives the menu, key touches, accelerometer events, a local
 * transliteration server and the suggestion strip. Two shadows record the sound effect and the
 * haptic feedback that Robolectric would otherwise drop, so a test can read what a key press asked
 * for. Keyboard settings are static and outlive each test, so setUp sets the ones the tests depend
 * on before it builds a new service.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static com.seltetra.keyboard.language.gujaratikeyboard.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's menu, key feedback, shake to restore, phonetic typing, search on Go, voice and
 * swipe typing, as a user meets them in a focused field of an app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KeyboardPanelsTest.Sounds.class, KeyboardPanelsTest.Haptics.class})
public class KeyboardPanelsTest {
    // Built anew for each test. Its rootView holds every panel the tests look up by id.
    private KeyboardService service;
    private Activity activity;
    private EditText field;

    /** Records the key sounds, which Robolectric's AudioManager drops. */
    @Implements(AudioManager.class)
    public static class Sounds extends ShadowAudioManager {
        static String last;

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            last = effect + "@" + volume;
        }
    }

    /** Records the haptic feedback a view asks for with flags, which Robolectric drops. */
    @Implements(View.class)
    public static class Haptics extends ShadowView {
        static int last = -1;

        @Implementation
        protected boolean performHapticFeedback(int feedback, int flags) {
            // Returns true so the view counts the feedback as performed.
            last = feedback;
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The first key lookups use Latin letters such as 'a' and 'w', which this layout provides.
        // Shift mode 1 matches what the tests expect, and commits are unblocked in case an earlier
        // swipe blocked them.
        KeyboardSettings.layoutIndex = 1;
        KeyboardSettings.languageMode = 1;
        KeyboardSettings.shiftMode = 1;
        KeyboardSettings.commitBlocked = false;
        service = Robolectric.buildService(KeyboardService.class).create().get();
        // Waits on the task, so the word list is loaded before any swipe or suggestion check.
        new WordLoadTask(service, 1).execute().get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        activity.setContentView(field);
        AppStart.startInput(service, field);
    }

    private void type(String letters) throws InterruptedException {
        AppStart.type(service, letters);
    }

    private View view(int id) {
        return service.rootView.findViewById(id);
    }

    private String text() {
        return field.getText().toString();
    }

    /** The keys take touches once shown in a window; the field's window stands in for the keyboard's. */
    private CustomKeyboardView showKeys() {
        ((ViewGroup) service.rootView.getParent()).removeView(service.rootView);
        // The root view leaves its own parent and goes under the activity's content at full width
        // and wrapped height. Its views then have a window and accept touches. The idle lets
        // layout run so the keys have positions.
        activity.addContentView(service.rootView, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomKeyboardView) view(R.id.keyboard);
    }

    private int firstKey() {
        // The first key's first code tells the layouts apart, for example a Gujarati letter
        // against a Latin one.
        return ((CustomKeyboardView) view(R.id.keyboard)).getKeyboard().getKeys().get(0).codes[0];
    }

    private static Keyboard.Key key(CustomKeyboardView keys, char letter) {
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            // Compares in lower case so a shifted layout still matches 'a'. A letter with no key
            // fails the test, naming that letter.
            if (Character.toLowerCase((char) key.codes[0]) == letter) {
                return key;
            }
        }
        throw new AssertionError(letter);
    }

    private static MotionEvent touch(int action, Keyboard.Key key, long time) {
        // Touches the key's centre: x plus half its width, y plus half its height, with no meta
        // state.
        return MotionEvent.obtain(time, time, action, key.x + key.width / 2f, key.y + key.height / 2f, 0);
    }

    private Intent started() {
        // Takes the most recent start off the application's queue, so successive calls return the
        // starts newest first.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensTheAppScreensAndClosingRebuildsTheKeys() throws Exception {
        // The theme button opens the menu panel, found as the grandparent of its fonts button.
        view(R.id.btnTheme).performClick();
        View menu = (View) view(R.id.btnFonts).getParent().getParent();
        menu.findViewById(R.id.btnTheme).performClick();
        menu.findViewById(R.id.btnFonts).performClick();
        menu.findViewById(R.id.btnSetting).performClick();
        Intent settings = started(), fonts = started(), theme = started(); // the latest first
        assertEquals(SliderThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue(theme.getBooleanExtra("fromKbd", false));
        assertTrue(fonts.getBooleanExtra("fontflg", false));
        assertEquals(KeyboardSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is started from the service rather than from an activity, which
        // Android allows only with a new task.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        menu.findViewById(R.id.btnLanguage).performClick();
        assertEquals(View.VISIBLE, view(R.id.keyboardly).getVisibility());
        ListView languages = (ListView) view(R.id.keyboardlang);
        // Row 0 of the language list switches the keys to a Gujarati layout, checked by the
        // Unicode block of the first key.
        languages.getAdapter().getView(0, null, languages).performClick();
        assertEquals(Character.UnicodeBlock.GUJARATI, Character.UnicodeBlock.of(firstKey()));
        // Back from the settings screen the field takes the focus again; the menu button closes.
        AppStart.startInput(service, field);
        // Keeping the shown keyboard proves that closing the menu builds a new Keyboard instead of
        // showing the old one.
        Keyboard before = ((CustomKeyboardView) view(R.id.keyboard)).getKeyboard();
        view(R.id.btnTheme).performClick();
        assertEquals(View.VISIBLE, view(R.id.keyboard).getVisibility());
        assertNotSame(before, ((CustomKeyboardView) view(R.id.keyboard)).getKeyboard());
    }

    @Test
    public void aKeyClicksVibratesAndShowsItsPreviewAsTheSettingsSay() throws Exception {
        // The settings are written synchronously and before startInput, so the keyboard reads them
        // as input starts.
        service.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("soundEnable", true).putFloat("soundLevel", 0.35f)
                .putBoolean("vibEnable", true).putBoolean("prevEnable", true).commit();
        AppStart.startInput(service, field);
        CustomKeyboardView keys = showKeys();
        long time = SystemClock.uptimeMillis();
        // Only the down event is sent, so the sound, the vibration and the preview popup all come
        // from the press itself.
        keys.onTouchEvent(touch(MotionEvent.ACTION_DOWN, key(keys, 'a'), time));
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD + "@0.35", Sounds.last);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, Haptics.last);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aShakeAfterADeleteCommitsTheDeletedTextAgain() throws Exception {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // ShakeDetector keeps its first answer for the process, given by an earlier test's device.
        ReflectionHelpers.setStaticField(ShakeDetector.class, "sensorAvailable", null);
        // Input starts only once the accelerometer exists and the cached answer is cleared.
        AppStart.startInput(service, field);
        type("kem");
        String typed = text();
        service.onKey(Keyboard.KEYCODE_DELETE, new int[]{Keyboard.KEYCODE_DELETE});
        // Auto-capitals may change the first letter, so the check takes the first two characters
        // of whatever was typed. The one character deleted is what the shake must restore.
        assertEquals(typed.substring(0, 2), text());
        // Two readings 100 ms apart: at rest with gravity on z, then a jump of 20 on x and 5 on y,
        // which the detector must take as a shake.
        float[][] moves = {{0, 0, 9.8f}, {20, 5, 9.8f}};
        for (int i = 0; i < moves.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(moves[i]).setTimestamp(SystemClock.elapsedRealtimeNanos() + i * 100_000_000L).build());
        }
        assertEquals(typed, text());
        // The cursor must sit after the restored text.
        assertEquals(typed.length(), field.getSelectionStart());
    }

    @Test
    public void phoneticTypingWritesTheServersGujaratiOrKeepsTheWordOffline() throws Exception {
        // An English word first, so the later text shows only what phonetic mode changed.
        type("ok ");
        String before = text();
        try (LocalServer server = LocalServer.start()) {
            KeyboardService.inputToolsHost = server.url();
            // changeLang turns on phonetic typing: each word ended by a space goes to the server,
            // whose Gujarati reply replaces it.
            view(R.id.changeLang).performClick();
            type("namaste ");
            assertEquals(before + "નમસ્તે ", text());
        }
        type("cho "); // the server is down: the word stays
        ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Three more words with the network gone: all stay in Latin letters.
        type("a b c ");
        assertEquals(before + "નમસ્તે cho a b c ", text()); // the third offline space tells
        assertEquals("Please Connect To internet! for Phonetic Language", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondWordTypedBeforeTheFirstReplyIsWrittenAfterIt() throws Exception {
        type("ok ");
        try (LocalServer server = LocalServer.start()) {
            KeyboardService.inputToolsHost = server.url();
            view(R.id.changeLang).performClick();
            for (char c : "namaste cho ".toCharArray()) { // the replies land only once the keys are done
                service.onKey(c, new int[]{c});
            }
            // Both words were sent before either reply arrived. The result shows that each reply
            // replaces its own word, in typing order.
            settle();
            assertEquals("ok નમસ્તે છો ", text());
        }
    }

    @Test
    public void goInASearchFieldOpensTheBrowserSearch() throws Exception {
        // The Go action is set before startInput, so the keyboard reads it from the EditorInfo.
        field.setImeOptions(EditorInfo.IME_ACTION_GO);
        AppStart.startInput(service, field);
        type("kem cho");
        // -4 is Keyboard.KEYCODE_DONE. In a Go field it starts a view intent that searches the
        // typed text, with the space encoded as %20.
        service.onKey(-4, new int[]{-4});
        Intent search = started();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.co.in/search?hl=en&ie=ISO-8859-1&q=kem%20cho", search.getDataString());
    }

    @Test
    public void theSpeakButtonIsHiddenWithoutARecogniser() {
        // The menu panel holds the speak button, which must be gone when no speech recogniser is
        // present.
        view(R.id.btnTheme).performClick();
        assertEquals(View.GONE, view(R.id.btnSpeak).getVisibility());
    }

    @Test
    public void aSwipeAcrossKeysCommitsAWordAndOffersOthers() throws Exception {
        CustomKeyboardView keys = showKeys();
        long time = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        Keyboard.Key last = null;
        // Down on w, then moves over o, r, l and d 100 ms apart, and up on d: one swipe, not five
        // taps.
        for (char letter : "world".toCharArray()) {
            last = key(keys, letter);
            keys.onTouchEvent(touch(action, last, time += 100));
            action = MotionEvent.ACTION_MOVE;
        }
        keys.onTouchEvent(touch(MotionEvent.ACTION_UP, last, time + 100));
        settle();
        // The trace's best match is committed, and the suggestion strip, read through its adapter,
        // must also hold another candidate.
        assertEquals("world", text());
        ListAdapter strip = (ListAdapter) ((AdapterView<?>) view(R.id.horizontalListView1)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < strip.getCount(); i++) {
            shown.add(strip.getItem(i));
        }
        assertTrue(shown.contains("word")); // the other word the trace passes
    }
}
