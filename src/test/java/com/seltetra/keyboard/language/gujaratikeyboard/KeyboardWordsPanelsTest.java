/*
 * Drives the input-method service through Robolectric the way a user would in a focused text
 * field, then checks what ends up in the field or in the settings. setUp resets the static
 * KeyboardSettings fields, builds the service and loads words with WordLoadTask, waiting for the
 * load to end. It then creates the input view and starts input on a fresh EditText. Every test
 * works through helpers that type letters, read the suggestion strip's adapter and tap an item by
 * its text. KeyboardSettings is static and outlives each test, so each test sets or clears what it
 * depends on before it acts.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static com.seltetra.keyboard.language.gujaratikeyboard.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard's words and panels as a user meets them in a focused field: completions, added
 * words, next-word prediction, templates, the emoji tabs, the layout chooser and the language list.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardWordsPanelsTest {
    /**
     * Built anew by each setUp call; its rootView holds every view the helpers look up by id.
     */
    private KeyboardService service;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        // These static settings carry over from earlier tests in the same process, so they are
        // pinned before the service is created and reads them.
        KeyboardSettings.layoutIndex = 1;
        KeyboardSettings.languageMode = 1;
        KeyboardSettings.shiftMode = 1;
        KeyboardSettings.userWords.clear();
        service = Robolectric.buildService(KeyboardService.class).create().get();
        // get() blocks until the background load finishes, so the words are in place before the
        // input view is built and any test types.
        new WordLoadTask(service, 1).execute().get();
        service.onCreateInputView();
        field = new EditText(service);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        AppStart.startInput(service, field);
        settle();
    }

    private void type(String letters) throws InterruptedException {
        AppStart.type(service, letters);
    }

    /**
     * Looks the id up in the service's current root view, so it gives null when the view now shown
     * has no view with that id.
     */
    private View view(int id) {
        return service.rootView.findViewById(id);
    }

    private AdapterView<?> strip() {
        return (AdapterView<?>) view(R.id.horizontalListView1);
    }

    /**
     * Reads the words straight from the strip's adapter, in adapter order, so the tests check what
     * the strip holds and not what is laid out; each item is cast to String.
     */
    private List<String> shown() {
        ListAdapter adapter = (ListAdapter) strip().getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add((String) adapter.getItem(i));
        }
        return words;
    }

    /**
     * Taps by text; if the word is not shown, indexOf gives -1 and that position is passed on
     * unchanged.
     */
    private void tap(String word) throws InterruptedException {
        int position = shown().indexOf(word);
        // performItemClick with a null view fires the strip's item-click listener with this
        // position and id, and needs no layout.
        strip().performItemClick(null, position, position);
        settle();
    }

    /**
     * Sends only an ACTION_UP at (0, 0) with no matching down; the emoji and language cells these
     * tests touch react to it.
     */
    private static void touchUp(View cell) {
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The first key of the layout on screen, which tells the layouts apart. */
    private int firstKey() {
        // Reads the first code of the first key; on the English layout it is 'q', as the
        // language-list test asserts.
        return ((CustomKeyboardView) view(R.id.keyboard)).getKeyboard().getKeys().get(0).codes[0];
    }

    /** Home loads the English and Gujarati words; each tap replaces the word typed before it. */
    @Test
    public void typedPrefixesAreCompletedFromTheWordsHomeLoaded() throws Exception {
        // Starts from an empty list with wordsLoaded false, so the completions checked below can
        // only come from what the home screen loads.
        KeyboardSettings.wordList.clear();
        KeyboardSettings.wordsLoaded = false;
        // Marks this keyboard as enabled and chosen in the device settings before home starts.
        SetupKeyBoardActivityTest.keyboard(true, true);
        Robolectric.setupActivity(StartHomeActivity.class);
        // The cast holds because AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; its
        // active count shows whether a load is still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 20 ms for at most 250 rounds, about 5 seconds, until no task is active and
        // the list is non-empty; on timeout it falls through, and the failure shows up in the
        // assertions below.
        for (int i = 0; i < 250 && (pool.getActiveCount() > 0 || KeyboardSettings.wordList.isEmpty()); i++) {
            Thread.sleep(20);
        }
        type("hel");
        assertTrue(shown().contains("hello"));
        tap("hello");
        // The tapped word is committed capitalised as the field's first word, with a space after
        // it.
        assertEquals("Hello ", field.getText().toString());
        type("ગુજ");
        assertTrue(shown().contains("ગુજરાતી"));
        tap("ગુજરાતી");
        // The second tap replaces only "ગુજ" and leaves "Hello " as it was.
        assertEquals("Hello ગુજરાતી ", field.getText().toString());
    }

    @Test
    public void aNewWordIsAddedThroughTouchToAddAndOfferedAfterwards() throws Exception {
        type("zorba");
        // An unknown word shows only itself and the add prompt, in that order.
        assertEquals(Arrays.asList("zorba", "Touch to add"), shown());
        // The prompt is matched by its label, so changing that text breaks this test.
        tap("Touch to add");
        // The leading space ends the word, and the prefix typed after it must now offer the added
        // word.
        type(" zor");
        assertTrue(shown().contains("zorba"));
    }

    @Test
    public void afterASpaceTheStripPredictsTheWordThatFollowedMostOften() throws Exception {
        // The pair table fills in the background as the keyboard opens.
        for (int i = 0; i < 250 && service.dictionary.getFollowers("thank") == null; i++) {
            Thread.sleep(20);
        }
        // The word's own completions come first, then the space asks for the next word.
        type("thank");
        // Settles up to 25 times until the strip shows the completions for "thank", so the space
        // is typed only after they appear.
        for (int i = 0; i < 25 && shown().isEmpty(); i++) {
            settle();
        }
        type(" ");
        // Allows up to 25 more settles for the prediction to arrive.
        for (int i = 0; i < 25 && !shown().contains("you"); i++) {
            settle();
        }
        // The most frequent follower must come first, not merely be present.
        assertEquals("you", shown().get(0));
        tap("you");
        assertEquals("thank you ", field.getText().toString());
    }

    @Test
    public void aSavedTemplateIsThereAfterARestartAndATapCommitsIt() throws Exception {
        // Starts with no templates, so the one saved here is the only one listed later.
        KeyboardSettings.templates.clear();
        view(R.id.btnTheme).performClick();
        view(R.id.btnTemplate).performClick();
        type("see you");
        // The templates panel must stay open while typing.
        assertEquals(View.VISIBLE, view(R.id.templateLayout).getVisibility());
        view(R.id.addTemplate).performClick();
        // Clearing the in-memory list after saving means the template can only come back through
        // the service built again in setUp.
        KeyboardSettings.templates.clear();
        // Rebuilds the service and the field as a restart would.
        setUp();
        tapTheTemplateFor("se");
        // "see you" was saved, and the tap commits "see you. ", which adds a full stop and a
        // space.
        assertEquals("see you. ", field.getText().toString());
    }

    /** Opens the templates panel, types the start of one and taps the first template listed. */
    private void tapTheTemplateFor(String start) throws Exception {
        view(R.id.btnTheme).performClick();
        view(R.id.btnTemplate).performClick();
        type(start);
        // A ListView creates its rows only during layout, so it is measured and laid out in a 400
        // by 400 box before its first row is read; otherwise getChildAt(0) would be null.
        ListView list = (ListView) view(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        // The click goes to the row's llItem view, not through the ListView's item-click path.
        list.getChildAt(0).findViewById(R.id.llItem).performClick();
    }

    /** Editors may hand their text back styled: the panel opens and a tap leaves the cursor after the template. */
    @Test
    public void templatesWorkInAFieldThatGivesStyledText() throws Exception {
        // A fresh list with one template, so "se" matches exactly that one.
        KeyboardSettings.templates = new ArrayList<>(Arrays.asList("see you."));
        EditorInfo info = new EditorInfo();
        // Wraps the field's own connection and overrides getExtractedText to return the same
        // characters as a SpannableString.
        InputConnection styled = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
                ExtractedText extracted = super.getExtractedText(request, flags);
                extracted.text = new SpannableString(extracted.text);
                return extracted;
            }
        };
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(styled, info);
        tapTheTemplateFor("se");
        assertEquals("see you. ", field.getText().toString());
        // The cursor must sit at the end: selection start equals the length, 9 for "see you. ".
        assertEquals(field.length(), field.getSelectionStart());
    }

    /** A text that ends with its mark saves its last sentence; a second press with nothing captured saves nothing. */
    @Test
    public void aTemplateEndingWithAMarkSavesItsLastSentence() throws Exception {
        KeyboardSettings.templates.clear();
        view(R.id.btnTheme).performClick();
        view(R.id.btnTemplate).performClick();
        // Two sentences, the last ending with its question mark.
        type("Hi. How are you?");
        view(R.id.addTemplate).performClick();
        // The second press follows the first with no typing in between.
        view(R.id.addTemplate).performClick();
        // The list must hold exactly these two entries in this order, so any entry from the second
        // press would fail the equality.
        assertEquals(Arrays.asList("How are you?", "Hi. How are you?"), KeyboardSettings.templates);
    }

    @Test
    public void eachEmojiTabCommitsItsOwnEmoji() throws Exception {
        service.onKey(-5000, new int[]{-5000});
        // The tabs and the emoji arrays are paired by index.
        int[] tabs = {R.id.emojis_tab_1_flower, R.id.emojis_tab_1_bell, R.id.emojis_tab_1_car, R.id.emojis_tab_1_symbol};
        String[][] emojis = {EmojiData.flowers, EmojiData.bells, EmojiData.cars, EmojiData.symbols};
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < tabs.length; i++) {
            view(tabs[i]).performClick();
            ViewGroup grids = (ViewGroup) view(R.id.contents1);
            // The current tab's grid is taken as the last child of contents1, so each tab click is
            // expected to add its grid at the end.
            GridView grid = (GridView) grids.getChildAt(grids.getChildCount() - 1);
            // Builds the cell for adapter position 1 and sends it an up event, so the second emoji
            // of each tab is committed.
            touchUp(grid.getAdapter().getView(1, null, grid));
            expected.append(emojis[i][1]);
        }
        // All four emojis must appear in tab order, with nothing between them.
        assertEquals(expected.toString(), field.getText().toString());
    }

    @Test
    public void theLayoutChooserSwitchesTheMode() throws Exception {
        KeyboardSettings.layoutIndex = 0;
        view(R.id.btnTheme).performClick();
        view(R.id.btnLayout).performClick();
        // Reaches the grid as the first child of the first child of customMenulay, so it depends
        // on that nesting.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) view(R.id.customMenulay)).getChildAt(0)).getChildAt(0);
        assertEquals(5, grid.getAdapter().getCount());
        // Clicks the button in the fourth cell, position 3, which must set languageMode to 3.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.GridItemButton).performClick();
        assertEquals(3, KeyboardSettings.languageMode);
        assertEquals(View.VISIBLE, view(R.id.keyboard).getVisibility());
        // After the choice the keyboard shows again and the menu container is emptied.
        assertEquals(0, ((ViewGroup) view(R.id.customMenulay)).getChildCount());
    }

    @Test
    public void theKeyboardsLanguageListSwitchesTheKeysAndTheSavedLanguage() throws Exception {
        // Sets both to 0 and refreshes, so the keys are known before the list switches them.
        KeyboardSettings.layoutIndex = KeyboardSettings.languageMode = 0;
        KeyboardService.refreshKeyboard();
        // With the list empty, finding "hello" afterwards shows that the switch loaded the English
        // words.
        KeyboardSettings.wordList.clear();
        CustomKeyboardView keys = (CustomKeyboardView) view(R.id.keyboard);
        ListView list = new ListView(service);
        list.setAdapter(new LanguageListAdapter(service, new ArrayList<>(Arrays.asList("Gujarati", "English")), keys));
        // Row 1 is "English", and its popup_item_lay gets the up event.
        touchUp(list.getAdapter().getView(1, null, list).findViewById(R.id.popup_item_lay));
        settle();
        assertEquals('q', firstKey());
        assertTrue(KeyboardSettings.wordList.contains("hello"));
        // Reloading from storage shows that the choice was saved and not only set in memory.
        KeyboardSettings.loadPreferences(service);
        assertEquals(1, KeyboardSettings.languageMode);
        assertEquals("English", KeyboardSettings.selectedLangName);
    }
}
