/*
 * Runs an Android input method that types Gujarati or English, shows a word suggestion list, opens
 * a popup menu panel with an emoji grid, and picks key and background drawables from per-theme
 * arrays. Two click listeners drive most of the visible state. One swaps the keyboard view for the
 * menu panel and back, rebuilding the keyboard if settings changed meanwhile. The other writes a
 * tapped suggestion into the focused field through the current input connection, or records the
 * typed word in the shared user word list. State is shared through static fields here and on
 * KeyboardSettings and CorrectionTable, and the constructor must run first so the static service
 * reference is set.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;
import java.util.ArrayList;
import java.util.Comparator;

@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, ColorChangeListener {
    /**
     * Set to the newest instance by the constructor; the suggestion listener reads the focused
     * field's text through it.
     */
    public static InputMethodService inputService;
    /**
     * Cleared on every click of the menu toggle, whichever branch it takes.
     */
    private static boolean panelOpen = false;
    /**
     * After a word is added, the suggestion listener hides addWordLayout and shows
     * suggestionLayout again.
     */
    static LinearLayout addWordLayout, suggestionLayout;
    static FrameLayout suggestionFrame;
    static boolean autoSpace = true;
    /**
     * Cached text of the focused field; the suggestion listener replaces it when it no longer
     * contains the field's current text, then refilters.
     */
    static String currentText = "";
    public boolean autoSpace2 = true;
    public int currentIndex;
    int selectionIndex = 0;
    int displayMode;
    RelativeLayout customTextOptionPad;
    String lastSuggestion;
    FilterableLanguageAdapter suggestionAdapter;
    ListView suggestionList;
    RelativeLayout emptyView;
    /**
     * Holds a packed colour int parsed once when the instance is created.
     */
    int cursorOffset = Color.parseColor("#3457df");
    NinePatchDrawable keyBackgroundSelected;
    boolean skipFadeIn;
    NinePatchDrawable arrow1Drawable;
    /**
     * Chooses the branch of dismissListener: false opens the menu, true closes it.
     */
    boolean menuOpen = false;
    GridView emojiGrid = null;
    EmojiAdapter gridAdapter = null;
    boolean isEmojiMode = false;
    private CustomKeyboardView keyboardView;
    private RelativeLayout gridContainer;
    private LayoutKeyboard currentKeyboard;
    private RelativeLayout animatedPanel;

    boolean keyFlag = false;
    boolean layoutFlag = false;
    boolean composingActive = false;
    boolean popupOpen = false;
    boolean suggestionCommitted = false;
    // Toggles the popup menu: opens it on the first click, closes it and restores the keyboard on the next.
    View.OnClickListener dismissListener = new View.OnClickListener() {
        public void onClick(View v) {

            popupOpen = false;

            // Both panel flags are reset before branching, so every click leaves them closed
            // whether the menu opens or closes.
            KeyboardService.panelOpen = false;
            KeyboardSettings.menuClosed = true;
            suggestionFrame.setVisibility(View.GONE);
            if (customTextOptionPad.getVisibility() == View.VISIBLE)
                customTextOptionPad.setVisibility(View.GONE);
            // Cleared on every click so the option pad never carries views over from an earlier
            // open.
            customTextOptionPad.removeAllViews();

            if (!menuOpen) {
                // Set whenever the menu opens, so the close branch below does not add a second
                // fade-in on top of the one a rebuild may apply.
                skipFadeIn = true;
                autoSpace = true;
                showMenuPopup();//create menu
                menuOpen = true;

            } else {
                // Settings changed while the menu was open, so the layout is rebuilt before the
                // keyboard is shown again.
                if (KeyboardSettings.keyboardChanged) {
                    createKeyboard();
                    keyboardView.setKeyboard(currentKeyboard);
                    keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
                }

                menuOpen = false;
                // Hiding and emptying the panel waits for the fade-out to finish, so the panel
                // stays visible while it animates.
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout_popup);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        animatedPanel.setVisibility(View.GONE);
                        animatedPanel.removeAllViews();
                        bottomBar.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                animatedPanel.startAnimation(slideUp);//destroy menu
                clearKeyIcons(false);
                if (!skipFadeIn)
                    keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
                keyboardView.setVisibility(View.VISIBLE);
                // The emoji grid is detached here so the next menu open can add it again without
                // it already having a parent.
                gridContainer.removeView(emojiGrid);
                candidateContainer.setVisibility(View.GONE);


            }

            // Reset after either branch, so one settings change causes at most one rebuild.
            KeyboardSettings.keyboardChanged = false;

        }
    };
    String pendingText = "";
    boolean isShowingPopup;
    /**
     * Pressed and unpressed icons are parallel arrays of five, indexed by emoji category; both
     * must keep the same order.
     */
    private int[] emojiPressedIcons = new int[]{R.drawable.emoji_presedtheme0, R.drawable.flower_presed0,
            R.drawable.bell_presed0, R.drawable.car_presed0, R.drawable.sign_presed0};
    private int[] emojiUnpressedIcons = new int[]{R.drawable.emoji_unpresedtheme0, R.drawable.flower_unpresed0,
            R.drawable.bell_unpresed0, R.drawable.car_unpresed0, R.drawable.sign_unpresed0};
    /**
     * Each theme array below has eight entries indexed by the same theme number, so adding a theme
     * means extending every array.
     */
    private int[] backKeyBackgrounds = new int[]{R.drawable.btn_back20, R.drawable.btn_back20,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back20, R.drawable.btn_back20};
    private int[] spaceKeyBackgrounds = new int[]{R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10};
    private int[] smallSpaceKeyBackgrounds = new int[]{R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10, R.drawable.btn_small_space10,
            R.drawable.btn_small_space10, R.drawable.btn_small_space10, R.drawable.btn_small_space10};
    private int[] enterKeyBackgrounds = new int[]{R.drawable.btn_enter10, R.drawable.btn_enter10,
            R.drawable.btn_enter10, R.drawable.btn_enter10, R.drawable.btn_enter10, R.drawable.btn_enter10,
            R.drawable.btn_enter10, R.drawable.btn_enter10};
    private int[] shiftOffBackgrounds = new int[]{R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10, R.drawable.btn_shift_off10,
            R.drawable.btn_shift_off10, R.drawable.btn_shift_off10, R.drawable.btn_shift_off10};
    private int[] shiftOnBackgrounds = new int[]{R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10, R.drawable.btn_shift_on10,
            R.drawable.btn_shift_on10, R.drawable.btn_shift_on10, R.drawable.btn_shift_on10};
    private int[] menuPressedBackgrounds = new int[]{R.drawable.menupressxml10, R.drawable.menupressxml10,
            R.drawable.menupressxml10, R.drawable.menupressxml10, R.drawable.menupressxml10,
            R.drawable.menupressxml10, R.drawable.menupressxml10, R.drawable.menupressxml10};
    private int[] emojiKeyBackgrounds = new int[]{R.drawable.emoji_unpresed10, R.drawable.emoji_unpresed10,
            R.drawable.emoji_unpresed10, R.drawable.emoji_unpresed10, R.drawable.emoji_unpresed10,
            R.drawable.emoji_unpresed10, R.drawable.emoji_unpresed10, R.drawable.emoji_unpresed10};
    private int[] themePressedBackgrounds = new int[]{R.drawable.themepressxmlwhite, R.drawable.themepressxmlwhite,
            R.drawable.themepressxmlwhite, R.drawable.themepressxmlwhite, R.drawable.themepressxmlwhite,
            R.drawable.themepressxmlwhite, R.drawable.themepressxmlwhite, R.drawable.themepressxmlwhite};
    private int[] settingPressedBackgrounds = new int[]{R.drawable.settingpressxmlwhite, R.drawable.settingpressxmlwhite,
            R.drawable.settingpressxmlwhite, R.drawable.settingpressxmlwhite, R.drawable.settingpressxmlwhite,
            R.drawable.settingpressxmlwhite, R.drawable.settingpressxmlwhite, R.drawable.settingpressxmlwhite};
    private int[] artPressedBackgrounds = new int[]{R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10,
            R.drawable.artpressxml10, R.drawable.artpressxml10, R.drawable.artpressxml10};
    private int[] gifPressedBackgrounds = new int[]{R.drawable.gifpressxml10, R.drawable.gifpressxml10,
            R.drawable.gifpressxml10, R.drawable.gifpressxml10, R.drawable.gifpressxml10,
            R.drawable.gifpressxml10, R.drawable.gifpressxml10, R.drawable.gifpressxml10};
    private int[] searchPressedBackgrounds = new int[]{R.drawable.searchpressxml10, R.drawable.searchpressxml10,
            R.drawable.searchpressxml10, R.drawable.searchpressxml10, R.drawable.searchpressxml10,
            R.drawable.searchpressxml10, R.drawable.searchpressxml10, R.drawable.searchpressxml10};
    private int[] closePressedBackgrounds = new int[]{R.drawable.closepressxml10, R.drawable.closepressxml10,
            R.drawable.closepressxml10, R.drawable.closepressxml10, R.drawable.closepressxml10,
            R.drawable.closepressxml10, R.drawable.closepressxml10, R.drawable.closepressxml10};
    /**
     * Unlike most arrays above, these four hold a different drawable for each of the eight theme
     * indices.
     */
    private int[] topBackgrounds = new int[]{R.drawable.top_bg10, R.drawable.top_bg20, R.drawable.top_bg30,
            R.drawable.top_bg40, R.drawable.top_bg50, R.drawable.top_bg60, R.drawable.top_bg70,
            R.drawable.top_bg80};
    private int[] keyPressedBackgrounds = new int[]{R.drawable.key_presed10, R.drawable.key_presed20,
            R.drawable.key_presed30, R.drawable.key_presed40, R.drawable.key_presed50,
            R.drawable.key_presed60, R.drawable.key_presed70, R.drawable.key_presed80};
    private int[] keyUnpressedBackgrounds = new int[]{R.drawable.key_unpresed10, R.drawable.key_unpresed20,
            R.drawable.key_unpresed30, R.drawable.key_unpresed40, R.drawable.key_unpresed50,
            R.drawable.key_unpresed60, R.drawable.key_unpresed70, R.drawable.key_unpresed80};
    private int[] previewBackgrounds = new int[]{R.drawable.preview_bg10, R.drawable.preview_bg20,
            R.drawable.preview_bg30, R.drawable.preview_bg40, R.drawable.preview_bg50,
            R.drawable.preview_bg60, R.drawable.preview_bg70, R.drawable.preview_bg80};
    ArrayList<String> emojiNames = new ArrayList<String>();
    ArrayList<ImageButton> buttonList = new ArrayList<ImageButton>();
    int pressedX = 0;
    int pressedY = 0;
    String currentWord = "";
    LinearLayout bottomBar;
    String composingText = "";
    StringBuilder composingBuffer = null;
    ArrayList<String> historyWords = new ArrayList<String>();
    boolean contextCaptured = false;
    String currentWord2 = "";
    ArrayList<String> candidateWords = null;
    LinearLayout candidateContainer;
    private long hapticDuration = -1;
    int suggestionCount = 6;
    /**
     * The three layout arrays are parallel: index 0 holds the Gujarati layouts and index 1 the
     * English ones, in plain, caps and caps-on forms.
     */
    int[] capsLayoutIds = new int[]{R.xml.caps_gujarati_default_querty2, R.xml.caps_eng_default_querty0};
    int[] capsOnLayoutIds = new int[]{R.xml.capson_gujarati_default_querty2, R.xml.capson_eng_default_querty0};
    int[] keyboardIds = new int[]{R.xml.gujarati_default_querty2, R.xml.eng_default_querty0};
    String composingText2 = "";
    // Commits the tapped suggestion, or adds the typed word to the user's word list.
    AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Popup, composing and auto-space state are reset before the tapped entry is handled.
            isShowingPopup = false;
            autoSpace2 = KeyboardSettings.autoSpaceEnabled;
            composingActive = false;
            String selected = (String) parent.getItemAtPosition(position);

            // With no tracked word the tap does nothing at all.
            if (!currentWord2.equals("")) {

                composingText2 = currentWord2;

                // A normal suggestion is anything but the add-word entry or a quoted entry; both
                // of those fall to the add-word branch at the end.
                if (!(selected.equals("Touch to add")) && !(selected.startsWith("\"") && selected.endsWith("\""))) {

                    // When the list still holds the add-word entry, the tap records the word
                    // instead of inserting it.
                    if (!candidateWords.contains("Touch to add")) {


                        CharSequence str1 = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
                        str1 = str1.toString().trim();
                        String committed;
                        boolean flagZ = suggestionCommitted;
                        // Asks for all text before the cursor, so the last word can be found
                        // however long the field is.
                        CharSequence argtype = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
                        if (flagZ) {

                            lastSuggestion = "" + argtype;
                            committed = selected;
                            if (("" + argtype).trim().contains(" ")) {


                                committed = " " + selected;
                            }
                            getCurrentInputConnection().commitText(committed, 1);


                        } else {

                            lastSuggestion = "" + argtype;
                            String before = ("" + argtype).trim();
                            if (before.contains(" ")) {
                                String arg = before.substring(before.lastIndexOf(" "), before.length());

                                getCurrentInputConnection().deleteSurroundingText(arg.length(), 1);
                                committed = " " + selected;
                            } else {
                                // A single word with no space is replaced whole and committed
                                // capitalised with a trailing space: "ca" becomes "Cat ".
                                getCurrentInputConnection().deleteSurroundingText(before.length(), 1);
                                committed = selected.substring(0, 1).toUpperCase() + selected.substring(1, selected.length()) + " ";
                            }


                            getCurrentInputConnection().commitText(committed, 1);


                            // Makes the next tap take the append path above.
                            suggestionCommitted = true;
                        }
                        currentWord2 = "";
                        // A selected word found in CorrectionTable becomes its replacement at the
                        // same index, with lastIndexOf choosing the last duplicate; the two lists
                        // must stay aligned.
                        if (CorrectionTable.sourceWords.contains(selected.trim())) {
                            int index = CorrectionTable.sourceWords.lastIndexOf(selected.trim());
                            String temp = CorrectionTable.replacementWords.get(index);
                            currentWord2 = temp.trim();

                        } else {
                            currentWord2 = selected.trim();
                        }
                        if (suggestionAdapter != null) {


                            // The list is refiltered only when the suggestion frame is on screen
                            // and some text is cached.
                            if (suggestionFrame.getVisibility() == View.VISIBLE && currentText.length() > 0) {

                                suggestionList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);

                                // The field's text is fetched again here, and the cache is
                                // replaced only when it no longer contains it.
                                if (!currentText.contains((String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text)) {
                                    currentText = (String) inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
                                }
                                suggestionAdapter.getFilter().filter(getCurrentSentence());

                            }


                        }

                        // The prediction task runs on the shared thread pool or on the default
                        // serial executor, as the setting chooses.
                        if (KeyboardSettings.useThreadPool) {
                            new WordPredictionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new WordPredictionTask().execute();
                        }
                        // Returning here skips the "Word Added" toast and layout swap, which
                        // belong only to the add-word paths.
                        return;

                    } else {

                        // Lower-cased before the check, so "Kem" and "kem" are stored once.
                        if (!KeyboardSettings.userWords.contains(currentWord2.toLowerCase())) {
                            KeyboardSettings.userWords.add(currentWord2.toLowerCase());
                        }

                    }
                } else {
                    if (!KeyboardSettings.userWords.contains(currentWord2.toLowerCase())) {
                        // If candidateWords is still null the add throws and is ignored, and the
                        // word is still recorded in userWords below.
                        try {
                            candidateWords.add(currentWord2.toLowerCase());

                        } catch (Exception e) {
                        }
                    }
                    KeyboardSettings.userWords.add(currentWord2.toLowerCase());

                }


                // Reached by both add-word paths: the tracked word is cleared and the add-word bar
                // is swapped back for suggestions.
                Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
                currentWord2 = "";
                addWordLayout.setVisibility(View.GONE);


                suggestionLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    Dialog dialog = null;
    boolean isDialogShowing = false;

    /**
     * Registers this instance in the static field so code holding no reference can reach the
     * active input connection.
     */
    public KeyboardService() {
        super();
        inputService = this;
    }

    /**
     * Orders shorter strings first and breaks ties alphabetically: "zz" sorts before "abc", and
     * "ab" before "ac". As a non-static inner class it needs a KeyboardService instance to be
     * created.
     */
    public class StringLengthComparator implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            if (s1.length() > s2.length()) {
                return 1;
            } else if (s1.length() < s2.length()) {
                return -1;
            } else {
                return s1.compareTo(s2);
            }
        }
    }


}
