/*
 * Binds the keyboard service to a focused EditText in a new activity and sends it key codes one by
 * one. Each test checks the field's text, and checks which page is showing through the first key's
 * code. Every typed key is followed by 20 ms of the main looper, so delayed work such as the
 * one-shot shift release runs before the next key. Touch tests move the keyboard's root view into
 * the activity's window so its views take touches. setUp resets static settings that earlier tests
 * or swipes leave behind.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard as Android drives it: bound to a focused EditText, each key goes through onKey
 * into the field's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // cursor moves need real text layout
public class KeyboardServiceTest {
    private KeyboardService service;
    private Activity activity;
    private EditText field;

    @Before
    public void setUp() {
        // Static settings carry over between tests in one process. Layout 0 starts on the Gujarati
        // page, and shift mode 1 is the mode most tests expect.
        KeyboardSettings.layoutIndex = 0;
        KeyboardSettings.shiftMode = 1;
        KeyboardSettings.commitBlocked = false; // a swipe leaves it set until the next touch
        service = Robolectric.buildService(KeyboardService.class).create().get();
        // Creating the input view builds rootView, which every lookup below needs.
        service.onCreateInputView();
    }

    /** Focuses a new field of the given type in an activity and starts the keyboard on it. */
    private void focus(int inputType, int imeOptions) {
        // setup brings the activity to resumed. The window focus and requestFocus then make the
        // field focused, as it would be before a keyboard starts.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        activity.setContentView(field);
        host.windowFocusChanged(true);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        // The field fills the EditorInfo with its input type and IME options. The service reads
        // them in onStartInputView to choose the page and the shift state.
        InputConnection connection = field.onCreateInputConnection(info);
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, info);
        service.onStartInputView(info, false);
    }

    private void focusText() {
        // A multi-line field, so Enter inserts a newline instead of running an action.
        focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_NULL);
    }

    private void type(int... codes) {
        for (int code : codes) {
            service.onKey(code, new int[]{code});
            // the one-shot shift lets go 10 ms after its letter
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            type(c);
        }
    }

    private String text() {
        return field.getText().toString();
    }

    /** The first key of the layout on screen, which tells the layouts apart. */
    private int firstKey() {
        Keyboard keyboard = ((CustomKeyboardView) service.rootView.findViewById(R.id.keyboard)).getKeyboard();
        return keyboard.getKeys().get(0).codes[0];
    }

    private void english() {
        KeyboardSettings.languageMode = 1;
        // Switches the language setting to English and rebuilds the keys at once, without going
        // through the space-bar list.
        KeyboardService.refreshKeyboard();
    }

    /** The keys take touches once shown in a window; the field's window stands in for the keyboard's. */
    private CustomKeyboardView showKeys() {
        ((ViewGroup) service.rootView.getParent()).removeView(service.rootView);
        activity.addContentView(service.rootView, new ViewGroup.LayoutParams(-1, -2));
        return (CustomKeyboardView) service.rootView.findViewById(R.id.keyboard);
    }

    private MotionEvent touch(int action, Keyboard.Key key, long time) {
        return MotionEvent.obtain(time, time, action, key.x + key.width / 2f, key.y + key.height / 2f, 0);
    }

    /** Holds the space bar for the language list and picks a row of it, as a user does. */
    private void chooseLanguage(CustomKeyboardView view, int row) {
        Keyboard.Key space = null;
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Keeps the last key whose code is a space.
            if (key.codes[0] == ' ') {
                space = key;
            }
        }
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, space, time));
        // Holding the space bar for a second before letting go opens the language popup instead of
        // typing a space.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, space, time + 1000));
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = list.getAdapter().getView(row, null, list).findViewById(R.id.popup_item_lay);
        // An up event alone on the row's item view picks that row. In these tests row 0 leads to
        // Gujarati keys and row 1 to English.
        item.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typesGujaratiLettersOnTheFirstPage() {
        focusText(); // auto-capitals leave the Gujarati page as it is, at the start and after ". "
        type("ગુજરાત. ");
        assertEquals("ગુજરાત. ", text());
        // 'ૌ' leads the first Gujarati page, and -1, Keyboard.KEYCODE_SHIFT, brings the page led
        // by 'ઔ'.
        assertEquals('ૌ', firstKey());
        type(-1);
        assertEquals('ઔ', firstKey());
    }

    @Test
    public void switchesToEnglishAndBack() {
        focusText();
        CustomKeyboardView view = showKeys();
        chooseLanguage(view, 1);
        assertEquals('q', firstKey());
        type("ok");
        chooseLanguage(view, 0);
        assertEquals('ૌ', firstKey());
        type("ક");
        // Auto-capitals at the field start turned "ok" into "Ok", and Gujarati typing then follows
        // straight after.
        assertEquals("Okક", text());
    }

    @Test
    public void shiftCapitalisesOneLetter() {
        focusText();
        english();
        type('a');
        type(-1);
        type("bc");
        // Auto-capitals make the first letter A, then shift capitalises b alone, giving "ABc".
        assertEquals("ABc", text());
    }

    @Test
    public void shiftCapitalisesOneLetterWithAutoCapitalsOff() {
        // With auto-capitals off the field starts in lower case, so only the shifted letter comes
        // out upper.
        service.getSharedPreferences(KeyboardSettings.prefsName, 0).edit().putBoolean("capsEnable", false).commit();
        focusText();
        english();
        type(-1);
        type("ab");
        assertEquals("Ab", text());
    }

    @Test
    public void capsLockKeepsCapitals() {
        focusText();
        english();
        type('a');
        // -978903 keeps upper case for b and c until shift releases it, so d comes out lower:
        // "ABCd".
        type(-978903);
        type("bc");
        type(-1);
        type('d');
        assertEquals("ABCd", text());
    }

    @Test
    public void capitalisesAfterAPeriodAndASpace() {
        focusText();
        english();
        type("hi. ok");
        // "hi" gets its capital at the field start and "ok" after ". ".
        assertEquals("Hi. Ok", text());
    }

    @Test
    public void numberAndSymbolPagesAndBack() {
        focusText();
        english();
        // Each code changes page, as the next first key shows: 1, then ~, then !, €, «, ←, back to
        // !, and finally q. Only '1' and '!' are typed, so the text is "1!".
        type(-6002);
        assertEquals('1', firstKey());
        type('1');
        type(-1763);
        assertEquals('~', firstKey());
        type(-1762);
        assertEquals('!', firstKey());
        type('!');
        type(-978902);
        assertEquals('€', firstKey());
        type(-9789020);
        assertEquals('«', firstKey());
        type(-972550);
        assertEquals('←', firstKey());
        type(-978901);
        assertEquals('!', firstKey());
        type(-2830);
        assertEquals('q', firstKey());
        assertEquals("1!", text());
    }

    @Test
    public void gujaratiNumbersAndBack() {
        focusText();
        type(-6002);
        assertEquals('૧', firstKey());
        type('૧');
        // -2831 leaves the Gujarati number page for the first Gujarati letter page.
        type(-2831);
        assertEquals('ૌ', firstKey());
        assertEquals("૧", text());
    }

    @Test
    public void deleteRemovesALetterOrAWholeEmoji() {
        focusText();
        type("કમ");
        // Index 0 commits 😀, two UTF-16 chars, and one delete removes both of them.
        service.commitPeopleEmoji(0);
        assertEquals("કમ😀", text());
        type(Keyboard.KEYCODE_DELETE);
        assertEquals("કમ", text());
        type(Keyboard.KEYCODE_DELETE);
        assertEquals("ક", text());
    }

    @Test
    public void enterStartsANewLine() {
        focusText();
        type("ક");
        // In a multi-line field KEYCODE_DONE inserts a newline.
        type(Keyboard.KEYCODE_DONE);
        type("મ");
        assertEquals("ક\nમ", text());
    }

    @Test
    public void enterRunsTheEditorsAction() {
        focus(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        List<Integer> actions = new ArrayList<>();
        field.setOnEditorActionListener((view, action, event) -> actions.add(action));
        type(Keyboard.KEYCODE_DONE);
        assertEquals(EditorInfo.IME_ACTION_SEND, (int) actions.get(0));
        // The send action runs in place of any newline, so the field stays empty.
        assertEquals("", text());
    }

    @Test
    public void dotComKey() {
        focusText();
        english();
        type('a');
        type(-5242);
        // Auto-capitals give "A", then -5242 appends ".com".
        assertEquals("A.com", text());
    }

    @Test
    public void spaceKey() {
        focusText();
        type("ક");
        type(' ');
        type("મ");
        assertEquals("ક મ", text());
    }

    @Test
    public void editPad() {
        focusText();
        english();
        type("abc");
        service.rootView.findViewById(R.id.btnTheme).performClick();
        // The menu's edit button swaps in the edit pad, whose first key is -2250.
        service.rootView.findViewById(R.id.btnEdit).performClick();
        assertEquals(-2250, firstKey());
        // The codes act on "Abc", as the checks show. -2253 moves the cursor back from 3 to 2, and
        // -2250 selects 0 to 3. -2260 copies, -2261 cuts, -2262 pastes twice, -2252 clears, and
        // -2256 goes back to the letters.
        type(-2253);
        assertEquals(2, field.getSelectionStart());
        type(-2250);
        assertEquals(0, field.getSelectionStart());
        assertEquals(3, field.getSelectionEnd());
        type(-2260);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        type(-2261);
        assertEquals("", text());
        type(-2262);
        type(-2262);
        assertEquals("AbcAbc", text());
        type(-2252);
        assertEquals("", text());
        type(-2256);
        assertEquals('q', firstKey());
    }

    @Test
    public void shiftModeZeroLocksAndUnlocksCaps() {
        KeyboardSettings.shiftMode = 0;
        KeyboardSettings.layoutIndex = 1;
        focusText(); // the field start locks caps in this mode
        type("ab");
        type(-1);
        type("cd");
        type(-1);
        type("ef");
        // Locked caps give AB, shift unlocks for cd, and shift locks again for EF.
        assertEquals("ABcdEF", text());
    }

    @Test
    public void numberFieldsGetTheNumberPad() {
        // A number field opens straight on the page led by '1'.
        focus(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_NULL);
        assertEquals('1', firstKey());
        type("12");
        assertEquals("12", text());
    }

    @Test
    public void passwordFieldsStartUnshifted() {
        KeyboardSettings.layoutIndex = 1;
        // Even at the field start, a password field must not capitalise.
        focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_NULL);
        type('a');
        assertEquals("a", text());
    }

    @Test
    public void emojiBarDeleteRepeatsWhileHeld() {
        focusText();
        type("કમળનો");
        View delete = service.rootView.findViewById(R.id.emojis_tab_1_delete);
        long down = SystemClock.uptimeMillis();
        // Holding delete on the emoji bar removes four of "કમળનો"'s five chars. The idle after
        // release removes nothing more.
        delete.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650)); // at 0, 400, 500 and 600 ms
        delete.dispatchTouchEvent(MotionEvent.obtain(down, down + 650, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("ક", text());
    }

    @Test
    public void slidingOverKeysRecordsASwipeInsteadOfTyping() {
        focusText();
        CustomKeyboardView view = showKeys();
        long time = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (char letter : "બગજ".toCharArray()) { // keys of the first page, which a field starts with
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                if (key.codes[0] == letter) {
                    view.onTouchEvent(touch(action, key, time += 100));
                    action = MotionEvent.ACTION_MOVE;
                }
            }
        }
        // The up event lands at 0,0, away from the keys, and only ends the swipe.
        view.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("બગજ", KeyboardSettings.swipeTrace.toString());
        assertEquals('જ', KeyboardSettings.lastTracedKeyCode);
        // The swipe leaves its letters in swipeTrace and its last key code in lastTracedKeyCode,
        // but commits nothing to the field.
        assertEquals("", text());
    }
}
