/*
 * Declares the state of an Android input method service that also acts as the key-action listener
 * for a KeyboardView and as a ColorChangeListener. Static fields hold the layout frames, the shift
 * flags, the theme colours and the current text, so every instance of the class sees the same
 * values. Instance fields hold drawables, views and adapters, a SuggestionDictionary, a
 * HandwritingRecognizer, preferences, twenty key-code arrays and per-session flags. A nested
 * comparator orders strings by length.
 *
 * Runs an Android input method that types Gujarati or English, shows a word suggestion list, opens
 * a popup menu panel with an emoji grid, and picks key and background drawables from per-theme
 * arrays. Two click listeners drive most of the visible state. One swaps the keyboard view for the
 * menu panel and back, rebuilding the keyboard if settings changed meanwhile. The other writes a
 * tapped suggestion into the focused field through the current input connection, or records the
 * typed word in the shared user word list. State is shared through static fields here and on
 * KeyboardSettings and CorrectionTable, and the constructor must run first so the static service
 * reference is set.
 *
 * Runs the keyboard as an input method service that swaps several panels over or in place of the
 * key view: a menu popup, a layout chooser, emoji grids and an editor layout. The menu and tab
 * handlers all work on the same animated panel, the same grid container and the single emojiGrid
 * field. Each handler therefore first hides or removes whatever the others may have shown, then
 * adds its own view. Keyboards are built from resource tables indexed by KeyboardSettings.layoutIndex
 * or KeyboardSettings.layoutIndex. After each swap, some special keys have their icons cleared
 * before the view redraws.
 *
 * Runs an input method that shows a custom keyboard view with side panels for word hints, saved
 * text templates, emoji grids and a language list, and commits text to the focused field through
 * the current InputConnection. computeLayoutSizes stores a keyboard height in keyboardHeight, and
 * every LayoutKeyboard built here receives that value, so it must run before createKeyboard or
 * applyCapsLockLayout. Views are looked up from rootView, and several of them, plus the text
 * buffer currentText, are held in static fields so that static helpers such as commitSuggestion
 * can reach them through the static inputService. Each typed character goes to updateSuggestions,
 * which pulls out the last word and starts a background task for completions or next-word
 * predictions.
 *
 * Input method service for a Gujarati keyboard that swaps its key grid with an emoji grid panel
 * and moves between several language modes. Changes come in through applyModeTransition, which
 * fades out the animated panel, hands off to one reset or language-mode method, then empties that
 * panel. Each of those methods clears the panel flags, first calls its own onKey with code -2830,
 * hides the language panel and emoji tab bar, shows the keyboard view again, and removes the
 * emoji grid. The language methods also write KeyboardSettings.languageMode and save it under
 * "flg_lang_change" before fading the keyboard in. Much of the state sits in static fields here
 * and in KeyboardSettings, so it outlives and is shared beyond any one service instance.
 *
 * Builds the input view of an input-method service for a Gujarati keyboard. onCreateInputView
 * resets the per-session flags, loads the stored preferences and the dictionary, and inflates the
 * layout. It then skins the top bar, buttons and keys either from bundled drawable resources
 * indexed by the selected theme number or from image files of a downloaded theme. The theme
 * drawables are kept in fields and handed together to CustomKeyboardView.setKeyDrawables before
 * the keyboard is attached, so each one must be set before that call. Much of the state is static
 * and shared with KeyboardSettings; the service also sets inputService to itself.
 *
 * Turns key presses from a custom keyboard view into edits on the focused field, as an Android
 * input method service. onKey is the single dispatcher: negative codes switch layouts, drive a
 * text-editing pad (cursor moves, selection, copy, cut, paste), toggle an emoji grid, and handle
 * shift, enter and delete, while other codes are committed as characters. State carries across
 * calls in instance flags (isShifted, oneShotShiftUsed, capsLockOn, nonLetterLayout, shiftKeyLocked, selectionMode)
 * and in static KeyboardSettings values, and several cases call onKey(-1, ...) again to reuse the
 * shift logic. Typed characters are appended to currentText, which filters the suggestion adapter.
 * With phonetic input on, a space sends the last word to a remote transliteration request and
 * commits the reply.
 *
 * An input method service that drives a custom keyboard view, gives sound and vibration on each
 * key press, and fills a horizontal candidate strip with word suggestions. A key press stores its
 * code in KeyboardSettings. When a one-finger swipe is released, a background task turns the swipe
 * trace into a committed word and a candidate list. onStartInputView picks the layout and the
 * prediction and voice-input flags from the editor's input type, can start with shift on in an
 * empty field, and reloads the suggestion dictionary in the background. Two inner AsyncTasks share
 * the trackedWord and candidateWords fields: the worker thread fills them, then onPostExecute on
 * the UI thread reorders them and sets the strip adapter.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import app.ninepatch.NinePatchHelper;
import com.seltetra.keyboard.language.adapter.ButtonGridAdapter;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;
import com.seltetra.keyboard.language.receivers.RepeatTouchListener;
import handwriting.recognition.engine.core.HandwritingRecognizer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import prediction.ngram.language.model.word.dictionary.DictionaryLoadTask;
import prediction.ngram.language.model.word.dictionary.SuggestionDictionary;
import prediction.ngram.language.model.word.dictionary.SuggestionRanker;

/**
 * Suppresses lint's API-level warnings for the whole class, so calls above the minimum SDK are not
 * flagged anywhere in it.
 *
 * Receives key events from the keyboard view as its action listener and colour changes through
 * ColorChangeListener. Most of the view fields are expected to be assigned before any of the
 * handlers below run, since none of them check for null.
 *
 * The lint suppression covers the whole class, and the class is both the KeyboardView's key
 * listener and a ColorChangeListener.
 *
 * NewApi warnings are suppressed because the API 16 call View.setBackground is only reached when
 * isJellyBeanOrLater was set from a run-time Build.VERSION.SDK_INT check.
 */
@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, ColorChangeListener {

	/**
	 * Public and static, so other classes can read this service reference without holding an
	 * instance.
	 *
	 * Set to the newest instance by the constructor; the suggestion listener reads the focused
	 * field's text through it.
	 *
	 * commitSuggestion and refreshKeyboard reach the service only through this field, and
	 * refreshKeyboard casts it to KeyboardService, so it has to hold the running instance before
	 * they are called.
	 */
	public static InputMethodService inputService;
	private static boolean flagShift;
	/**
	 * Holds eight entries. Index 0 comes from the hex string with full alpha. Every -1 is the ARGB
	 * int 0xFFFFFFFF, which Android treats as opaque white.
	 *
	 * The first entry is parsed from a hex string. The other seven hold -1, which as an ARGB int
	 * is 0xFFFFFFFF.
	 *
	 * Per-theme colours read with KeyboardSettings.selectedThemeNo for bundled themes and copied into
	 * keyTextColor. With eight entries, selectedThemeNo must be 0 to 7 or the lookup throws
	 * ArrayIndexOutOfBoundsException. Entry 0 is the same colour that theme 0 sets as its default
	 * text colour.
	 */
	public static int[] themeColors = {Color.parseColor("#3457df"), Color.WHITE, Color.WHITE,
			Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
	/**
	 * This static default is separate from the instance field predictionOn, which also starts true.
	 * Changing one leaves the other unchanged.
	 *
	 * Static and true at start; the Template menu button sets it to false, and nothing shown here
	 * sets it back.
	 *
	 * Static, so one value is shared by every instance of the service; onCreateInputView sets it
	 * back to true for each new input view.
	 *
	 * Set back to true whenever the emoji key is handled.
	 *
	 * Gates key handling in onPress: showKeyPreview is called only when both this flag and the key
	 * preview setting are true.
	 */
	static boolean keyPreviewAllowed = true;
	/**
	 * Cached text of the focused field; the suggestion listener replaces it when it no longer
	 * contains the field's current text, then refilters.
	 *
	 * Field text captured by showTemplates and commitSuggestion, later saved as a template by the
	 * add-template button.
	 *
	 * Characters typed since the last reset, used to filter the suggestion list: extended by each
	 * committed character, shortened by deletes, and cleared when wordResetPending is set.
	 *
	 * The swipe task adds each committed word to this, after a space, before filtering the
	 * language suggestions.
	 */
	static String currentText = "";
	Drawable gifButtonBackground;
	Drawable searchButtonBackground;
	Drawable closeButtonBackground;
	Drawable themeButtonBackground;
	Drawable enableDrawable;
	Drawable disableDrawable;
	public int goldColor;
	Drawable menuButtonBackground;
	public int goldLightColor;
	Drawable previewBackground;
	public int goldDarkColor;
	Drawable settingsButtonBackground;
	public int goldMedColor;
	Drawable topBarBackground;
	Drawable emojiButtonBgDrawable;
	Drawable keyboardButtonBackground;
	HttpURLConnection downloadConnection;
	private AudioManager audioManager;
	View rootView;
	LinearLayout languagePanel;
	LinearLayout emojiTabBar;
	private RelativeLayout gridContainer;
	ListView suggestionList;
	ListView languageList;
	RelativeLayout settingsLayout;
	SharedPreferences.Editor prefsEditor;
	private VibratorHelper vibratorHelper;
	ImageButton settingsButton;
	ImageButton keyboardButton;
	ImageButton themeButton;
	ImageButton emojiButton;
	ListView popupList;
	SharedPreferences preferences;
	LinearLayout candidateRow;
	RelativeLayout customTextOptionPad;
	/**
	 * Keyboard.Key does not override equals or hashCode, so lookups here match only the same Key
	 * object.
	 *
	 * Replaced with a new map on every input view, so keys from an earlier view never carry over.
	 *
	 * Cleared by several edit-pad keys.
	 */
	private Map<Keyboard.Key, View> keyViewMap;
	NinePatchDrawable spaceKeyBackground;
	NinePatchDrawable arrow1Drawable;
	NinePatchDrawable arrow2Drawable;
	NinePatchDrawable keyUnpressedBackground;
	boolean isComposing;
	NinePatchDrawable smallKeyBackground;
	NinePatchDrawable backKeyBackground;
	NinePatchDrawable enterKeyBackground;
	/**
	 * Cleared in onStartInputView for password, e-mail, URI, filter, no-suggestion, auto-complete
	 * and number fields, and set back to true when a swipe suggestion is processed. It must be
	 * true for the automatic shift at field start.
	 */
	public boolean predictionOn = true;
	/**
	 * Passed as the third argument to every LayoutKeyboard built here.
	 *
	 * Passed as the third constructor argument of every LayoutKeyboard built here.
	 */
	int keyboardHeight = 0;
	boolean shiftState = false;
	/**
	 * Number of the bundled theme in use.
	 */
	int themeNumber = 0;
	/**
	 * The explicit null matches the default for reference fields, so code must check it before
	 * use.
	 *
	 * The one emoji grid that tab handlers swap in and out of gridContainer; it is replaced by a
	 * new GridView on each tab change.
	 */
	GridView emojiGrid = null;
	boolean isJellyBeanOrLater;
	boolean toggleState;
	boolean letterPressed;
	boolean capsLockActive;
	/**
	 * These twenty arrays start null because they are never initialised here.
	 */
	private int[] firstCodes;
	private int[] secondCodes;
	private int[] thirdCodes;
	private int[] fourthCodes;
	private int[] fifthCodes;
	private int[] sixthCodes;
	private int[] seventhCodes;
	private int[] eighthCodes;
	private int[] ninthCodes;
	private int[] tenthCodes;
	private int[] eleventhCodes;
	private int[] twelfthCodes;
	private int[] thirteenthCodes;
	private int[] fourteenthCodes;
	private int[] fifteenthCodes;
	private int[] sixteenthCodes;
	private int[] seventeenthCodes;
	private int[] eighteenthCodes;
	private int[] nineteenthCodes;
	private int[] twentiethCodes;
	boolean shiftPending;
	String rawText;
	boolean flagToggle;
	String pendingText2;
	/**
	 * Like the other boolean fields with no initializer, this starts false.
	 *
	 * Set true once a pending swipe result has been handled, and false when no swipe was pending
	 * or handling failed.
	 */
	boolean swipeWordCommitted;

    /**
     * Cleared on every click of the menu toggle, whichever branch it takes.
     */
    private static boolean panelOpen = false;
    public int currentIndex;
    int selectionIndex = 0;
    int displayMode;
    RelativeLayout emptyView;
    /**
     * Holds a packed colour int parsed once when the instance is created.
     *
     * keyTextColor holds a colour: a themeColors entry for bundled themes or KeyboardSettings.textColorCode
     * for downloaded ones. It is passed as the third argument of setKeyDrawables.
     */
    int keyTextColor = Color.parseColor("#3457df");
    boolean skipFadeIn;
    /**
     * Chooses the branch of dismissListener: false opens the menu, true closes it.
     */
    boolean menuOpen = false;
    EmojiAdapter gridAdapter = null;
    /**
     * Cleared before the synthetic shift key is sent in an empty field.
     */
    boolean oneShotShiftUsed = false;

    boolean keyFlag = false;
    boolean layoutFlag = false;
    boolean undoHoldsWholeText = false;
    boolean popupOpen = false;
    // Toggles the popup menu: opens it on the first click, closes it and restores the keyboard on the next.
    View.OnClickListener dismissListener = new View.OnClickListener() {
        public void onClick(View v) {

            popupOpen = false;

            // Both panel flags are reset before branching, so every click leaves them closed
            // whether the menu opens or closes.
            KeyboardService.panelOpen = false;
            KeyboardSettings.menuClosed = true;
            containerFrame.setVisibility(View.GONE);
            if (customTextOptionPad.getVisibility() == View.VISIBLE)
                customTextOptionPad.setVisibility(View.GONE);
            // Cleared on every click so the option pad never carries views over from an earlier
            // open.
            customTextOptionPad.removeAllViews();

            if (!menuOpen) {
                // Set whenever the menu opens, so the close branch below does not add a second
                // fade-in on top of the one a rebuild may apply.
                skipFadeIn = true;
                keyPreviewAllowed = true;
                showMenuPopup();//create menu
                menuOpen = true;

            } else {
                // Settings changed while the menu was open, so the layout is rebuilt before the
                // keyboard is shown again.
                if (KeyboardSettings.keyboardReloadPending) {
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
                        languagePanel.setVisibility(View.GONE);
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
                emojiTabBar.setVisibility(View.GONE);

            }

            // Reset after either branch, so one settings change causes at most one rebuild.
            KeyboardSettings.keyboardReloadPending = false;

        }
    };
    String requestBody = "";
    /**
     * Pressed and unpressed icons are parallel arrays of five, indexed by emoji category; both
     * must keep the same order. emojiPressedIcons and emojiUnpressedIcons are indexed by the
     * numeric tag of an emoji tab button in highlightTab, so both arrays need an entry for every
     * tag in use.
     */
    private int[] emojiPressedIcons = new int[]{R.drawable.emoji_presedtheme0, R.drawable.flower_presed0,
            R.drawable.bell_presed0, R.drawable.car_presed0, R.drawable.sign_presed0};
    private int[] emojiUnpressedIcons = new int[]{R.drawable.emoji_unpresedtheme0, R.drawable.flower_unpresed0,
            R.drawable.bell_unpresed0, R.drawable.car_unpresed0, R.drawable.sign_unpresed0};
    /**
     * Each theme array below has eight entries indexed by the same theme number, so adding a theme
     * means extending every array. onCreateInputView reads them under these names: topBackgrounds
     * (top bar), keyPressedBackgrounds and keyUnpressedBackgrounds (pressed and normal key), previewBackgrounds (key
     * preview), menuPressedBackgrounds, emojiUnpressedBackgrounds, themePressedBackgrounds and settingPressedBackgrounds (menu,
     * emoji, theme and settings buttons), spaceKeyBackgrounds, smallKeyBackgrounds and shiftOffBackgrounds (space, other
     * function keys and shift), backKeyBackgrounds and enterKeyBackgrounds (delete and enter).
     */
    private int[] backKeyBackgrounds = new int[]{R.drawable.btn_back20, R.drawable.btn_back20,
            R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10, R.drawable.btn_back10,
            R.drawable.btn_back20, R.drawable.btn_back20};
    private int[] spaceKeyBackgrounds = new int[]{R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10, R.drawable.btn_space10,
            R.drawable.btn_space10, R.drawable.btn_space10};
    private int[] smallKeyBackgrounds = new int[]{R.drawable.btn_small_space10, R.drawable.btn_small_space10,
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
    /**
     * Resource-id tables indexed by KeyboardSettings.selectedThemeNo in the bundled-theme branch, and
     * at index 0 in the downloaded-theme branch. They are read without null checks, so they must
     * be filled before onCreateInputView reaches them, and each must have an entry at the selected
     * index.
     */
    private int[] menuPressedBackgrounds = new int[]{R.drawable.menupressxml10, R.drawable.menupressxml10,
            R.drawable.menupressxml10, R.drawable.menupressxml10, R.drawable.menupressxml10,
            R.drawable.menupressxml10, R.drawable.menupressxml10, R.drawable.menupressxml10};
    private int[] emojiUnpressedBackgrounds = new int[]{R.drawable.emoji_unpresed10, R.drawable.emoji_unpresed10,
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
    /**
     * Rebuilt as a fresh list on each tab change, holding generated names such as "f1" to "f116".
     */
    ArrayList<String> emojiNames = new ArrayList<String>();
    /**
     * keyboard buttons.
     */
    ArrayList<ImageButton> buttonList = new ArrayList<ImageButton>();
    /**
     * transliterationCount counts transliterations triggered by consecutive spaces, and offlineSpaceCount counts spaces
     * typed while offline for phonetic input.
     */
    int transliterationCount = 0;
    int offlineSpaceCount = 0;
    String phoneticSourceText = "";
    String phoneticWord = "";
    /**
     * Filled with every double-quoted string in the transliteration response, so the chosen word
     * is found by its position.
     */
    ArrayList<String> replyStrings = new ArrayList<String>();
    boolean undoTextCaptured = false;
    /**
     * Current word.
     */
    String trackedWord = "";
    /**
     * Candidate words.
     */
    ArrayList<String> candidateWords = null;
    /**
     * Key vibration duration; negative means haptic feedback of the view.
     */
    private long hapticDuration = -1;
    int suggestionCount = 6;
    /**
     * The three layout arrays are parallel: index 0 holds the Gujarati layouts and index 1 the
     * English ones, in plain, caps and caps-on forms.
     *
     * Paired with keyboardIds: applyShiftedLayout loads from this table and applyKeyboardLayout
     * from the other, both at KeyboardSettings.layoutIndex.
     *
     * capsOnLayoutIds and keyboardIds are indexed by KeyboardSettings.layoutIndex, so the index must
     * stay below their length.
     */
    int[] capsLayoutIds = new int[]{R.xml.caps_gujarati_default_querty2, R.xml.caps_eng_default_querty0};
    int[] capsOnLayoutIds = new int[]{R.xml.capson_gujarati_default_querty2, R.xml.capson_eng_default_querty0};
    /**
     * Indexed by KeyboardSettings.layoutIndex to pick the letter layout when leaving numeric or
     * symbol layouts.
     */
    int[] keyboardIds = new int[]{R.xml.gujarati_default_querty2, R.xml.eng_default_querty0};
    /**
     * Emptied on every key-up event.
     */
    String undoText = "";
    // Commits the tapped suggestion, or adds the typed word to the user's word list.
    AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Swipe, undo and prediction state are reset before the tapped entry is handled.
            swipeWordCommitted = false;
            predictionOn = KeyboardSettings.suggestionsEnabled;
            undoHoldsWholeText = false;
            String selected = (String) parent.getItemAtPosition(position);

            // With no tracked word the tap does nothing at all.
            if (!trackedWord.equals("")) {

                undoText = trackedWord;

                // A normal suggestion is anything but the add-word entry or a quoted entry; both
                // of those fall to the add-word branch at the end.
                if (!(selected.equals("Touch to add")) && !(selected.startsWith("\"") && selected.endsWith("\""))) {

                    // When the list still holds the add-word entry, the tap records the word
                    // instead of inserting it.
                    if (!candidateWords.contains("Touch to add")) {

                        CharSequence fieldText = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text;
                        fieldText = fieldText.toString().trim();
                        String committed;
                        // Asks for all text before the cursor, so the last word can be found
                        // however long the field is.
                        CharSequence textBeforeCursor = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
                        // After a space there is no partly typed word: the tapped one is added.
                        if (("" + textBeforeCursor).endsWith(" ")) {

                            lastSuggestion = "" + textBeforeCursor;
                            committed = selected + " ";
                            getCurrentInputConnection().commitText(committed, 1);

                        } else {

                            lastSuggestion = "" + textBeforeCursor;
                            String before = ("" + textBeforeCursor).trim();
                            if (before.contains(" ")) {
                                String lastWord = before.substring(before.lastIndexOf(" "), before.length());

                                getCurrentInputConnection().deleteSurroundingText(lastWord.length(), 1);
                                committed = " " + selected + " ";
                            } else {
                                // A single word with no space is replaced whole and committed
                                // capitalised with a trailing space: "ca" becomes "Cat ".
                                getCurrentInputConnection().deleteSurroundingText(before.length(), 1);
                                committed = selected.substring(0, 1).toUpperCase() + selected.substring(1, selected.length()) + " ";
                            }

                            getCurrentInputConnection().commitText(committed, 1);
                        }
                        trackedWord = "";
                        // A selected word found in CorrectionTable becomes its replacement at the
                        // same index, with lastIndexOf choosing the last duplicate; the two lists
                        // must stay aligned.
                        if (CorrectionTable.words.contains(selected.trim())) {
                            int index = CorrectionTable.words.lastIndexOf(selected.trim());
                            trackedWord = CorrectionTable.corrections.get(index).trim();

                        } else {
                            trackedWord = selected.trim();
                        }
                        if (suggestionAdapter != null) {

                            // The list is refiltered only when the suggestion frame is on screen
                            // and some text is cached.
                            if (containerFrame.getVisibility() == View.VISIBLE && currentText.length() > 0) {

                                suggestionList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);

                                // The field's text is fetched again here, and the cache is
                                // replaced only when it no longer contains it.
                                if (!currentText.contains(inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text)) {
                                    currentText = inputService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0).text.toString();
                                }
                                suggestionAdapter.getFilter().filter(getCurrentSentence());

                            }

                        }

                        // The prediction task runs on the shared thread pool or on the default
                        // serial executor, as the setting chooses.
                        if (KeyboardSettings.useApply) {
                            new WordPredictionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new WordPredictionTask().execute();
                        }
                        // Returning here skips the "Word Added" toast and layout swap, which
                        // belong only to the add-word paths.
                        return;

                    } else {

                        // Lower-cased before the check, so "Kem" and "kem" are stored once.
                        if (!KeyboardSettings.userWords.contains(trackedWord.toLowerCase())) {
                            KeyboardSettings.userWords.add(trackedWord.toLowerCase());
                        }

                    }
                } else {
                    if (!KeyboardSettings.userWords.contains(trackedWord.toLowerCase())) {
                        // If candidateWords is still null the add throws and is ignored, and the
                        // word is still recorded in userWords below.
                        try {
                            candidateWords.add(trackedWord.toLowerCase());

                        } catch (Exception e) {
                        }
                    }
                    KeyboardSettings.userWords.add(trackedWord.toLowerCase());

                }

                // Reached by both add-word paths: the tracked word is cleared and the add-word bar
                // is swapped back for suggestions.
                Toast.makeText(getApplicationContext(), "Word Added Successfully", Toast.LENGTH_LONG).show();
                trackedWord = "";
                candidateLayout.setVisibility(View.GONE);

                menuBar.setVisibility(View.VISIBLE);
            }
        }
    };
    Dialog dialog = null;
    boolean selectionMode = false;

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
		/**
		 * For example, "ab" against "c" returns 1 because 2 > 1, so "c" sorts first. A null
		 * argument throws NullPointerException from length().
		 */
		@Override
		public int compare(String s1, String s2) {
			if (s1.length() > s2.length()) {
				return 1;
			}
			if (s1.length() < s2.length()) {
				return -1;
			}
			// The tie-break is String.compareTo, which compares UTF-16 code units and ignores
			// locale, so "ab" comes before "ac". It returns 0 only for identical strings, so a
			// sorted set using this order keeps every distinct word.
			return s1.compareTo(s2);
		}
	}

    /**
     * Subtracted from the key view height when sizing emoji grids, so the grid leaves this many
     * pixels free at the bottom.
     *
     * keyboardHeight holds the keyboard height in pixels set by computeLayoutSizes; bottomPadding is
     * 40dp and panelExtraHeight is 3dp, both converted to pixels there.
     */
    int bottomPadding;

    boolean isAlternateLayout;
    Drawable keyDrawable;
    private int[] symbolPressedIcons;

    /**
     * Replaced on every layout swap; clearKeyIcons and the editor loop act on the keys of
     * whichever keyboard this currently holds.
     *
     * Current keyboard instance.
     */
    private LayoutKeyboard currentKeyboard;
    /**
     * Used only by the Speak menu button, which passes it the language tag.
     *
     * Built in onCreate, so it is null until the service has been created.
     *
     * Reset at the start of every input view when present.
     */
    private HandwritingRecognizer handwritingRecognizer;

    /**
     * Hosts the menu popup and the layout chooser, one at a time; each of them clears its children
     * before adding its own view.
     */
    private RelativeLayout animatedPanel;

    View alternateKeyboard;
    ListView candidateList;
    LinearLayout optionsLayout;

    private static boolean panelFlag;

    boolean isMenuShown;
    /**
     * Added to the key view height when sizing the chooser panel and the emoji grids, so a value
     * of 0 makes them match the keyboard.
     */
    int panelExtraHeight;
    /**
     * In shift mode 0 each shift press flips this: the first press locks shift and sets capsLockOn, and
     * the second unlocks it.
     */
    boolean shiftKeyLocked = false;
    int selectedIndex = 0;
    boolean isActive;

    /**
     * Inflates the menu view, wires each of its buttons, and clears any open pad, language panel or
     * emoji grid. It then shows the menu in animatedPanel at the key view's height and sets
     * isMenuShown.
     */
    private void showMenuPopup() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.menu_poup_kb_green, null);
        view.findViewById(R.id.btnLanguage).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                showLanguagePanel();
                isMenuShown = false;

            }
        });

        view.findViewById(R.id.btnTheme).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isMenuShown = false;

                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
                // service rather than an activity.
                Intent intent = new Intent(getApplicationContext(),
                        SliderThemeActivity.class);
                intent.putExtra("fromKbd", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                animatedPanel.removeAllViews();
            }
        });
        view.findViewById(R.id.btnFonts).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                isMenuShown = false;

                Intent intent = new Intent(getApplicationContext(),
                        FontActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fontflg", true);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btnEdit).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                isMenuShown = false;

                // Hides the candidate strip and shows the menu bar, then removes every
                // panel that could cover the keys before the editor keyboard appears.
                candidateLayout.setVisibility(View.GONE);
                menuBar.setVisibility(View.VISIBLE);

                if (languagePanel.getVisibility() == View.VISIBLE) {
                    languagePanel.setVisibility(View.GONE);

                }

                gridContainer.removeView(emojiGrid);
                gridContainer.removeView(alternateKeyboard);
                gridContainer.removeView(candidateList);
                emojiTabBar.setVisibility(View.GONE);
                animatedPanel.setVisibility(View.GONE);
                customTextOptionPad.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);

                // Builds the editor keyboard with 1 as the last argument, whereas the normal
                // layouts in this file pass 0. Icons are then cleared before the keyboard is set
                // on the view.
                currentKeyboard = new LayoutKeyboard(getApplicationContext(), R.xml.editor, keyboardHeight, 1);
                clearKeyIcons(true);
                keyboardView.setKeyboard(currentKeyboard);

                // Sets a global flag, so code outside this service can tell the editor layout is
                // active.
                KeyboardSettings.editorMode = true;

                isMenuShown = false;
            }
        });

        view.findViewById(R.id.btnTemplate).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                isMenuShown = false;
                // Clears the two static flags before showTemplates runs; keyPreviewAllowed stays false
                // until other code resets it.
                panelFlag = false;
                keyPreviewAllowed = false;
                gridContainer.removeView(emojiGrid);
                gridContainer.removeView(alternateKeyboard);
                gridContainer.removeView(candidateList);
                emojiTabBar.setVisibility(View.GONE);
                animatedPanel.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                showTemplates();

            }
        });

        view.findViewById(R.id.btnSpeak).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                try {

                    // Any exception thrown here, for example while handwritingRecognizer is unset,
                    // is caught and shown only as a toast reading "Error".
                    handwritingRecognizer.startVoiceRecognition(getLanguageTag());

                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.btnLayout).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Replaces the menu with the layout chooser inside the same animatedPanel.
                showLayoutChooser();

            }
        });

        view.findViewById(R.id.btnSetting).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                isMenuShown = false;

                Intent intent = new Intent(getApplicationContext(), KeyboardSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Uses the extra key "backflg", while the settings button in bindButtonListeners
                // uses "flgbool" for the same activity.
                intent.putExtra("backflg", true);
                startActivity(intent);
                animatedPanel.removeAllViews();

            }
        });
        // Runs on every menu open before the Speak button's visibility is decided.
        updateVoiceInputAvailability();

        // The Speak button stays visible only while voiceInputAvailable is true.
        if (!voiceInputAvailable)
            view.findViewById(R.id.btnSpeak).setVisibility(View.GONE);

        if (customTextOptionPad.getVisibility() == View.VISIBLE) {
            customTextOptionPad.setVisibility(View.GONE);

        }
        customTextOptionPad.removeAllViews();

        if (languagePanel.getVisibility() == View.VISIBLE) {
            languagePanel.setVisibility(View.GONE);

        }
        // Takes any emoji grid out of the container so it cannot show behind the menu.
        gridContainer.removeView(emojiGrid);

        emojiTabBar.setVisibility(View.GONE);

        animatedPanel.setVisibility(View.VISIBLE);
        animatedPanel.removeAllViews();
        animatedPanel.setGravity(Gravity.LEFT);
        // Makes the panel as tall as the key view so the menu covers exactly the keyboard area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, keyboardView.getHeight()
        );

        animatedPanel.setLayoutParams(layoutParams);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        animatedPanel.setAnimation(anim);

        animatedPanel.addView(view);

        // Set only after the view is attached; every menu button except Speak and Layout clears it
        // again.
        isMenuShown = true;

    }

    /**
     * Hides the key view and shows a three-column grid of numbered buttons in animatedPanel. The
     * number of buttons depends on KeyboardSettings.layoutIndex.
     */
    private void showLayoutChooser() {
        animatedPanel.removeAllViews();
        // keyboardView.getHeight() is still read further down after this call; setting the view to
        // GONE does not change its height until the next layout pass.
        keyboardView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams;

        LinearLayout item = new LinearLayout(getApplicationContext());
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
        );
        layoutParams.setMargins(10, 0, 10, 15);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.popup_box_bg);
        item.setLayoutParams(layoutParams);

        // A local grid, so the emojiGrid field and gridContainer are left
        // untouched.
        GridView buttonGrid = new GridView(getApplicationContext());

        buttonGrid.setNumColumns(3);
        buttonGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        buttonGrid.setVerticalSpacing(15);

        ArrayList<String> nameList = new ArrayList<String>();
        // Index 0 gets five buttons, "1" to "5"; each index in the long list gets only "1"; any
        // other index gets "1" and "2". For example, index 13 shows a single button.
        if (KeyboardSettings.layoutIndex == 0) {
            nameList.add("1");
            nameList.add("2");
            nameList.add("3");
            nameList.add("4");
            nameList.add("5");

        } else if (KeyboardSettings.layoutIndex == 3 || KeyboardSettings.layoutIndex == 13 || KeyboardSettings.layoutIndex == 17 || KeyboardSettings.layoutIndex == 21 || KeyboardSettings.layoutIndex == 22 ||
                KeyboardSettings.layoutIndex == 23 || KeyboardSettings.layoutIndex == 27 || KeyboardSettings.layoutIndex == 32 || KeyboardSettings.layoutIndex == 37 || KeyboardSettings.layoutIndex == 41 || KeyboardSettings.layoutIndex == 42 || KeyboardSettings.layoutIndex == 43 || KeyboardSettings.layoutIndex == 44 || KeyboardSettings.layoutIndex == 45) {
            nameList.add("1");
        } else {
            nameList.add("1");
            nameList.add("2");
        }

        ButtonGridAdapter buttonAdapter = new ButtonGridAdapter(getApplicationContext(), nameList);
        buttonGrid.setAdapter(buttonAdapter);

        item.addView(buttonGrid);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        item.setAnimation(anim);

        // For a key view 600 pixels high and a panelExtraHeight of 0, the panel is 600 pixels high.
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, keyboardView.getHeight() + panelExtraHeight);
        animatedPanel.setLayoutParams(layoutParams);

        // Removes any background the menu popup left on the panel, so only the item's popup_box_bg
        // is drawn.
        animatedPanel.setBackgroundDrawable(null);
        animatedPanel.setVisibility(View.VISIBLE);
        animatedPanel.addView(item);

    }

    /**
     * Attaches click handlers to the top-bar buttons and to the emoji tab strip in rootView. It
     * must run after those views are assigned, since none of them are checked for null.
     */
    private void bindButtonListeners() {
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji and keyboard buttons each hide themselves and show the other. Both
                // then reset to tab 0 and send the same -5000 code to onKey with twelve -1
                // entries, so only the visible button differs.
                emojiButton.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);
                isMenuShown = false;
                highlightTab(0, 0);
                onKey(-5000, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            }
        });

        keyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiButton.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.GONE);
                containerFrame.setVisibility(View.GONE);
                isMenuShown = false;
                highlightTab(0, 0);
                onKey(-5000, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            }
        });

        // This button opens the theme activity with the same "fromKbd" extra the
        // menu's Theme button uses.
        themeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        SliderThemeActivity.class);
                intent.putExtra("fromKbd", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), KeyboardSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("flgbool", true);
                startActivity(intent);

            }
        });

        // RepeatTouchListener receives 400, 100 and a click handler; each call of that handler
        // deletes one character before the cursor.
        rootView.findViewById(R.id.emojis_tab_1_delete).setOnTouchListener(new RepeatTouchListener(400, 100, new OnClickListener() {
            public void onClick(View v) {
                deleteCharacter();
            }
        }));

        rootView.findViewById(R.id.emojis_tab_1_flower).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showFlowerEmojis();
                // Every tab view must carry a numeric string tag. A null or non-numeric tag throws
                // here, after the grid for that tab has already been shown.
                int pageIndex = Integer.parseInt((String) v.getTag());
                highlightTab(pageIndex, 0);
            }
        });

        rootView.findViewById(R.id.emojis_tab_1_car).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showCarEmojis();
                int pageIndex = Integer.parseInt((String) v.getTag());
                highlightTab(pageIndex, 0);
            }
        });

        rootView.findViewById(R.id.emojis_tab_1_symbol).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showSymbolEmojis();
                int pageIndex = Integer.parseInt((String) v.getTag());
                highlightTab(pageIndex, 0);
            }
        });

        rootView.findViewById(R.id.emojis_tab_1_bell).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showBellEmojis();
                int pageIndex = Integer.parseInt((String) v.getTag());
                highlightTab(pageIndex, 0);
            }
        });

        // Unlike the other tabs, the grid here is built by setupEmojiGrid. Whatever emojiGrid
        // holds after that call is the view added to the container.
        rootView.findViewById(R.id.emojis_tab_1_people).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                emojiNames = null;
                emojiNames = new ArrayList<String>();
                gridContainer.removeView(emojiGrid);
                int pageIndex = Integer.parseInt((String) v.getTag());
                highlightTab(pageIndex, 0);
                setupEmojiGrid();
                gridContainer.addView(emojiGrid);
            }
        });

    }

    /**
     * Null-guarded, so it is harmless to call before any dialog was ever created.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Sets the icon to null on keys whose first code is -978903, -2264, -1 (shift), 32 (space), -5
     * (delete) or -4 (done). Every other key is left as it is.
     */
    private void clearKeyIcons(boolean removeAllIcons) {
        List<Key> keyList = currentKeyboard.getKeys();

        for (Key key : keyList) {
            int code = Integer.parseInt("" + key.codes[0]);
            if (code == -978903 || code == -2264 || code == Keyboard.KEYCODE_SHIFT || code == 32) {
                key.icon = null;
            } else if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                key.label = key.label;
            } else if (code == Keyboard.KEYCODE_DELETE || code == Keyboard.KEYCODE_DONE) {
                key.icon = null;
            }
        }
    }

    /**
     * Turns shift on only when the text is empty and auto-caps is enabled; any other input turns
     * it off. The state is written to isShifted, KeyboardSettings.shiftState and the view so that all
     * three agree.
     */
    private void updateShiftState(String text, char character) {

        if (text.length() <= 0 && KeyboardSettings.autoCapitalize) {
            isShifted = true;
            oneShotShiftUsed = false;
            KeyboardSettings.shiftState = true;
            keyboardView.setShifted(true);
        } else {

            // Turning shift off also clears shiftKeyLocked and sets oneShotShiftUsed, while the
            // shifted branch clears oneShotShiftUsed.
            isShifted = false;
            oneShotShiftUsed = true;
            shiftKeyLocked = false;
            KeyboardSettings.shiftState = false;
            keyboardView.setShifted(false);
        }

        // Forces a redraw so the key labels show the new case at once.
        keyboardView.invalidate();
    }

    /**
     * Deletes one UTF-16 unit before the cursor, or two when they form a high-low surrogate pair.
     * Any exception is caught and ignored, so nothing is deleted.
     */
    private void deleteCharacter() {

        try {

            InputConnection ic = getCurrentInputConnection();

            // With no text before the cursor, charAt(0) below throws, and the catch block leaves
            // the field unchanged; a null connection ends the same way.
            CharSequence oneBefore = ic.getTextBeforeCursor(1, 0);

            char last = oneBefore.charAt(0);

            // Letters, control characters, digits and lone high surrogates skip the pair check and
            // fall through to the single delete. The log calls only record which class was
            // matched.
            if (Character.isLetter(last)) {
                Log.d("main", "isLetter");

            } else if (Character.isISOControl(last)) {
                Log.d("main", "isIsoCHar");

            } else if (Character.isDigit(last)) {
                Log.d("main", "isDigit");

            } else if (Character.isHighSurrogate(last)) {
                Log.d("main", "isHigh Surrogate");

            } else if (Character.isDefined(last)) {
                Log.d("main", "isDefined");

                // A surrogate pair before the cursor is deleted as one character
                // When only one character precedes the cursor, this returns that same character,
                // which is not a high surrogate, so one unit is deleted.
                CharSequence twoBefore = getCurrentInputConnection().getTextBeforeCursor(2, 0);
                char first = twoBefore.charAt(0);
                if (Character.isHighSurrogate(first)) {
                    Log.d("main", "isEmoji");

                    ic.deleteSurroundingText(2, 0);
                    return;
                }
            }

            // Reached for every case except a confirmed surrogate pair, which returns early after
            // deleting two units.
            ic.deleteSurroundingText(1, 0);

        } catch (Exception e) {

        }
    }

    /**
     * Always returns "en-US", whatever layout is active.
     */
    private String getLanguageTag() {

        return "en-US";
    }

    /**
     * Rebuilds the grid with names "b1" to "b229" and EmojiData.bells, passing 2 as the
     * adapter's last argument. The flower, symbol and car methods below follow the same steps with
     * their own prefix, count, table and number.
     */
    private void showBellEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String namePrefix = "b";
        // The old grid must leave the container before emojiGrid is replaced; otherwise the
        // reference to it is lost while it is still attached.
        gridContainer.removeView(emojiGrid);
        for (int i = 1; i <= 229; i++) {
            emojiNames.add(namePrefix + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        // For a key view 600 pixels high, a bottomPadding of 50 and a panelExtraHeight of 0, the
        // grid is 550 pixels high.
        int gridHeight = (keyboardView.getHeight() - bottomPadding) + panelExtraHeight;
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, gridHeight);
        emojiGrid.setLayoutParams(gridParams);
        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.bells, 2);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }

    private void showFlowerEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String namePrefix = "f";
        gridContainer.removeView(emojiGrid);
        // Generates "f1" to "f116" for the flower table.
        for (int i = 1; i <= 116; i++) {
            emojiNames.add(namePrefix + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        int gridHeight = (keyboardView.getHeight() - bottomPadding) + panelExtraHeight;
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, gridHeight);
        emojiGrid.setLayoutParams(gridParams);

        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.flowers, 1);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }

    private void showSymbolEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String namePrefix = "s";
        gridContainer.removeView(emojiGrid);
        // Generates "s1" to "s206" for the symbol table, passing 4 as the adapter's last argument.
        for (int i = 1; i <= 206; i++) {
            emojiNames.add(namePrefix + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        int gridHeight = (keyboardView.getHeight() - bottomPadding) + panelExtraHeight;
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, gridHeight);
        emojiGrid.setLayoutParams(gridParams);
        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.symbols, 4);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }

    private void showCarEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String namePrefix = "c";
        gridContainer.removeView(emojiGrid);
        // Generates "c1" to "c98" for the car table, passing 3 as the adapter's last argument.
        for (int i = 1; i <= 98; i++) {
            emojiNames.add(namePrefix + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        int gridHeight = (keyboardView.getHeight() - bottomPadding) + panelExtraHeight;
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, gridHeight);
        emojiGrid.setLayoutParams(gridParams);
        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.cars, 3);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }

    /**
     * Loads the unshifted keyboard, then clears icons and redraws every key.
     * KeyboardSettings.layoutIndex or KeyboardSettings.layoutIndex must be in range for its table,
     * or this throws.
     */
    private void applyKeyboardLayout() {

        if (isAlternateLayout) {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, EmojiData.alternateLayouts[KeyboardSettings.layoutIndex], keyboardHeight, 0);
        } else {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, keyboardIds[KeyboardSettings.layoutIndex], keyboardHeight, 0);
        }
        keyboardView.setKeyboard(currentKeyboard);
        // Runs after setKeyboard, but it works on currentKeyboard's keys, which are the same ones
        // the view now draws.
        clearKeyIcons(false);
        keyboardView.invalidateAllKeys();

    }

    /**
     * Loads the shifted variant of the active layout from alternateShiftLayouts or capsLayoutIds,
     * using the same index as applyKeyboardLayout.
     */
    private void applyShiftedLayout() {

        if (isAlternateLayout) {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, EmojiData.alternateShiftLayouts[KeyboardSettings.layoutIndex], keyboardHeight, 0);
        } else {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, capsLayoutIds[KeyboardSettings.layoutIndex], keyboardHeight, 0);
        }
        keyboardView.setKeyboard(currentKeyboard);
        // Clears the same set of key icons that clearKeyIcons handles, then redraws every key so
        // the change shows at once.
        List<Key> keyList = currentKeyboard.getKeys();
        for (Key key : keyList) {
            int code = Integer.parseInt("" + key.codes[0]);
            if (code == -978903 || code == -2264 || code == Keyboard.KEYCODE_SHIFT || code == 32) {
                key.icon = null;
            } else if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                key.label = key.label;
            } else if (code == Keyboard.KEYCODE_DELETE || code == Keyboard.KEYCODE_DONE) {
                key.icon = null;
            }
        }
        keyboardView.invalidateAllKeys();

    }

	/**
	 * undoHoldsWholeText is read by onAlphaChanged, shiftRequested by updateShiftState, spaceTyped is
	 * set on a space in updateSuggestions, and useSecondaryLayout picks the layout table in
	 * applyCapsLockLayout.
	 */
	boolean shiftRequested, languageListOpen, spaceTyped, useSecondaryLayout;

    LinearLayout phoneticToggle;
    private int[] keyWidths;
    NinePatchDrawable normalKeyBackground, pressedKeyBackground,
			normalSpecialKeyBackground, pressedSpecialKeyBackground;

	private static boolean templateSaved;

    /**
     * Static entry point that delegates to toggleLanguage on the running service.
     */
    public static void refreshKeyboard() {
		((KeyboardService) inputService).toggleLanguage();
	}

	/**
	 * Needs rootView to be inflated already; the emoji tab buttons come from the view argument,
	 * everything else from rootView.
	 */
	private void initViews(View view) {
		emptyView = (RelativeLayout) rootView
				.findViewById(R.id.templateLayout);

		ImageButton addTemplateButton = (ImageButton) rootView
				.findViewById(R.id.addTemplate);
		addTemplateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches from the hint strip back to the menu and empties the candidate strip by
				// giving it a new, empty suggestion list.
				if (KeyboardService.menuBar.getVisibility() == View.GONE) {
					KeyboardService.candidateLayout.setVisibility(View.GONE);
					candidateWords = null;
					candidateWords = new ArrayList<>();
					candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
							getApplicationContext(), candidateWords,
							themeNumber, candidateStrip.getWidth()));
					KeyboardService.menuBar.setVisibility(View.VISIBLE);
				}
				// Drops one leading space so the saved template and the deleted length both ignore
				// it.
				if (currentText.startsWith(" ")) {
					currentText = currentText.substring(1, currentText.length());
				}
				// Nothing captured, e.g. right after a save emptied the buffer: nothing to save.
				if (currentText.length() == 0) {
					return;
				}
				String commitText = currentText;
				// Removes the captured text from the field by deleting that many characters before
				// the cursor; a single space is committed in its place afterwards.
				inputService.getCurrentInputConnection().deleteSurroundingText(
						currentText.length(), 0);
				prefsEditor = preferences.edit();
				String currentSentence = getCurrentSentence();
				// Every saved template ends with '.' or '?'
				if (!currentText.substring(
						currentText.length() - 1, currentText.length()).equals(
						"?")
						&& !currentText.substring(
								currentText.length() - 1,
								currentText.length()).equals(".")) {
					// currentText must not be empty here, since reading the last character of an
					// empty string throws. Example: "Hi. How are you" becomes "Hi. How are you."
					// and the sentence becomes "How are you.", and both are added to the
					// templates.
					currentText += ".";
					currentSentence = currentSentence + ".";
				} else {
					// The text already ends with its mark, so the sentence is the one that mark
					// closes: "Hi. How are you?" gives "How are you?".
					String sentences = currentText.substring(0, currentText.length() - 1);
					currentSentence = sentences.substring(Math.max(sentences.lastIndexOf("."),
							sentences.lastIndexOf("?")) + 1).trim() + currentText.substring(currentText.length() - 1);
				}
				KeyboardSettings.templates.add(currentSentence.trim());
				// Writing through a HashSet drops duplicates in the stored preference, so when the
				// text holds only one sentence the two entries added above are stored once.
				Set<String> set = new HashSet<>();
				KeyboardSettings.templates.add(currentText);
				templateSaved = true;
				KeyboardService.containerFrame.setVisibility(View.GONE);
				suggestionList.setVisibility(View.VISIBLE);
				set.addAll(KeyboardSettings.templates);
				prefsEditor.putStringSet("templates", set);
				// apply writes in the background, while commit blocks until the write finishes.
				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				// A new adapter is built so the list shows the template just added.
				suggestionAdapter = new FilterableLanguageAdapter(
						getApplicationContext(), KeyboardSettings.templates);
				suggestionList.setAdapter(suggestionAdapter);
				suggestionList.setTextFilterEnabled(true);
				getCurrentInputConnection().commitText(" ", 1);
                String currentText3 = "";
                // Clears the buffer so the next capture starts empty.
                currentText = currentText3;
				Toast.makeText(getApplicationContext(),
						"Successfully Template Added", Toast.LENGTH_LONG)
						.show();
            }
        });

		// setupHintBar registers whatever suggestionClickListener holds at this moment, so the
		// listener must be assigned before initViews runs.
		setupHintBar();
		animatedPanel = (RelativeLayout) rootView.findViewById(R.id.customMenulay);
        customTextOptionPad = (RelativeLayout) rootView.findViewById(R.id.customText_option_pad);

		ImageButton back_btn_keyboard1 = (ImageButton) rootView.findViewById(R.id.setKeyboardLay1Btn);
		back_btn_keyboard1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetToKeyboard();
			}
		});

		ImageButton setKeyboardLay2Btn = (ImageButton) rootView.findViewById(R.id.setKeyboardLay2Btn);
		setKeyboardLay2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSpecialPanel();
			}
		});

		// A new list is built on each call so that highlightTab only walks the buttons of the
		// current view.
		buttonList = null;

		buttonList = new ArrayList<>();
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_people));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_flower));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_bell));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_car));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_symbol));

		this.vibratorHelper = VibratorHelper.getInstance(this);
		this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// These statics are set last, so code that runs earlier in this method must not rely on
		// them for the new view.
		menuBar = (LinearLayout) this.rootView.findViewById(R.id.mainMenuLay);
		containerFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_template);
    }

	/**
	 * Builds the base layout for KeyboardSettings.layoutIndex at the height computed by
	 * computeLayoutSizes.
	 */
	private void createKeyboard() {
		currentKeyboard = new LayoutKeyboard(this,
				this.keyboardIds[KeyboardSettings.layoutIndex], this.keyboardHeight, 0);
    }

	/**
	 * Rebuilds the emoji grid with names p1 to p189 and eight columns. The old grid is removed
	 * from gridContainer, but this method does not attach the new one. Its height is the keyboard
	 * view height minus bottomPadding plus panelExtraHeight: with a 600px view at 3x density that is
	 * 600 - 120 + 9 = 489px.
	 */
	private void setupEmojiGrid() {
		this.emojiNames = null;
		this.emojiNames = new ArrayList<>();
		for (int i = 1; i <= 189; i++) {
			this.emojiNames.add("p" + i);
        }
		this.gridContainer.removeView(this.emojiGrid);
		this.emojiGrid = null;
		this.emojiGrid = new GridView(this);
		this.emojiGrid.setNumColumns(8);
		this.emojiGrid.setGravity(Gravity.CENTER);
		this.emojiGrid.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(this.keyboardView.getHeight() - this.bottomPadding)
				+ this.panelExtraHeight));
		this.gridAdapter = new EmojiAdapter(getApplicationContext(), this.emojiNames,
		EmojiData.people, 0);
		this.emojiGrid.setAdapter(this.gridAdapter);
	}

	// keyboard setup
	private void computeLayoutSizes() {
		// A stored height of -1 means none has been chosen. Portrait then uses a third of the
		// screen height (1920px gives 640), and landscape uses half (1080px gives 540), which is
		// also stored as defaultLandscapeHeight.
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (KeyboardSettings.keyboardHeight == -1) {
				this.keyboardHeight = dm.heightPixels / 3;
            } else {
				this.keyboardHeight = KeyboardSettings.keyboardHeight;
            }
        } else if (KeyboardSettings.keyboardHeightLand == -1) {
			KeyboardSettings.defaultLandscapeHeight = dm.heightPixels / 2;
			this.keyboardHeight = dm.heightPixels / 2;
        } else {
			this.keyboardHeight = KeyboardSettings.keyboardHeightLand;
        }

		this.bottomPadding = KeyboardSettings.dpToPx(getApplicationContext(), 40);
		this.predictionOn = true;
		this.panelExtraHeight = KeyboardSettings.dpToPx(getApplicationContext(), 3.0f);
    }

	/**
	 * Resets shift and rebuilds the layout from the secondary or caps-on table. Keys whose first
	 * code is -978903, -2264, -1, 32, -5 or -4 lose their icon, so the view draws their label
	 * instead; the -6003, -6002, -2831 and -2830 keys are left as they are.
	 */
	public void applyCapsLockLayout() {
        isShifted = false;
		if (useSecondaryLayout) {
			this.currentKeyboard = new LayoutKeyboard(this,
			EmojiData.secondaryLayouts[KeyboardSettings.layoutIndex], this.keyboardHeight, 0);
        } else {
			this.currentKeyboard = new LayoutKeyboard(this,
					this.capsOnLayoutIds[KeyboardSettings.layoutIndex], this.keyboardHeight, 0);
        }
		this.keyboardView.setKeyboard(this.currentKeyboard);
		for (Keyboard.Key key : this.currentKeyboard.getKeys()) {
			// Turning the int code into a string and parsing it back gives the same int.
			int code = Integer.parseInt(key.codes[0] + "");
			if (code == -978903 || code == -2264 || code == Keyboard.KEYCODE_SHIFT
					|| code == 32) {
				key.icon = null;
			} else if (code == -6003 || code == -6002
					|| code == -2831 || code == -2830) {
				key.label = key.label;
			}
			else if (code == Keyboard.KEYCODE_DELETE || code == Keyboard.KEYCODE_DONE)            {
				key.icon = null;
			}
        }
		this.keyboardView.invalidateAllKeys();
    }

	/**
	 * Binds the language list, then sets the shift state. If shiftRequested is set, the keyboard
	 * is shifted. Otherwise, an uppercase letter just before the cursor, with autoCapitalize on,
	 * sends key -1 through onKey.
	 */
	private void updateShiftState(View view) {
        languageListOpen = false;
        this.languageList = view.findViewById(R.id.keyboardlang);
		KeyboardSettings.updateLanguageList(this); // else only the app's language screen builds it
		if (KeyboardSettings.languageAdapter != null) {
            this.languageList.setAdapter(KeyboardSettings.languageAdapter);
        }
        try {
			if (shiftRequested) {
                isShifted = true;
                oneShotShiftUsed = true;
            } else {
				char charBefore = this.getCurrentInputConnection()
                        .getTextBeforeCursor(1, 0).charAt(0);
				if (Character.isLetter(charBefore)
						&& Character.isUpperCase(charBefore)
						&& KeyboardSettings.autoCapitalize) {
                    oneShotShiftUsed = false;
                    isShifted = false;
					onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1,
					-1,-1,-1,-1,-1,-1});
                }
            }
        } catch (Exception ignored) {
			if (!shiftRequested) {
                isShifted = true;
                oneShotShiftUsed = false;
				this.applyShiftedLayout();
            }
        }
    }

    /**
     * Loads the word list at storagePath + "/dictionaries/" + name + ".txt" only when the file
     * exists. The name is cut at the first "(", or else at the first ".", so "Gujarati.dat" maps
     * to Gujarati.txt; any exception is ignored.
     */
    private void loadDictionary() {
        String dictionaryFolder = "/dictionaries/";
        try {
			String dictName = KeyboardSettings.selectedLangName;
			// Strip any "(...)" or extension part from the language name
			if (dictName.contains("(")) {
				dictName = dictName.substring(
						0, dictName.indexOf("(", 0));
			} else if (dictName.indexOf(".", 0) >= 0) {
				dictName = dictName.substring(
						0, dictName.indexOf(".", 0));
            }
            File dictionaryFile = new File(KeyboardSettings.filesDirPath +
					dictionaryFolder + dictName + ".txt");
            Log.d("main", "file exist? " + dictionaryFile.exists() + "  FilePAth: " + dictionaryFile.getAbsolutePath());
			if (dictionaryFile.exists()) {
				new DictionaryLoadTask(this.getApplicationContext()).execute(
						dictionaryFile);
            }
        } catch (Exception ignored) {
        }
    }

	/**
	 * Replaces the word being typed (KeyboardSettings.typedWord) with suggestion plus a trailing space. When
	 * text still precedes the cursor after the delete, suggestion's first letter is uppercased, which
	 * needs suggestion to be non-empty. currentText then takes the whole field text unless it already
	 * contains it.
	 */
	public static void commitSuggestion(String suggestion) {
		if (menuBar.getVisibility() == View.GONE) {
			candidateLayout.setVisibility(View.GONE);
			menuBar.setVisibility(View.VISIBLE);
        }

		templateSaved = false;
        keyPreviewAllowed = true;

        String committed;

		inputService.getCurrentInputConnection().deleteSurroundingText(
				KeyboardSettings.typedWord.length(), 0);
		KeyboardSettings.typedWord = "";
		if (inputService.getCurrentInputConnection()
				.getTextBeforeCursor(Integer.MAX_VALUE, 0).toString().length() > 0) {
			committed = suggestion.substring(0, 1).toUpperCase()
					+ suggestion.substring(1, suggestion.length());
        } else {
            committed = suggestion;
        }
		inputService.getCurrentInputConnection().commitText(committed + " ", 1);
		if (!currentText.contains(inputService
                .getCurrentInputConnection()
				.getExtractedText(new ExtractedTextRequest(), 0).text)) {
			currentText = inputService.getCurrentInputConnection()
					.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
        }
        containerFrame.setVisibility(View.GONE);
    }

	/**
	 * Maps delete, done and space to their own sound effects and every other code to the standard
	 * click; a volume of exactly 0 plays nothing.
	 */
	private void playKeySound(int keyCode) {
		if (KeyboardSettings.soundEnabled) {
			int soundId;
			if (keyCode == Keyboard.KEYCODE_DELETE) {
				soundId = AudioManager.FX_KEYPRESS_DELETE;
			} else if (keyCode == Keyboard.KEYCODE_DONE) {
				soundId = AudioManager.FX_KEYPRESS_RETURN;
			} else if (keyCode != 32) {
				soundId = AudioManager.FX_KEYPRESS_STANDARD;
			} else {
				soundId = AudioManager.FX_KEYPRESS_SPACEBAR;
            }

			float volumeFactor = KeyboardSettings.soundLevel;
			if (volumeFactor != 0.0) {
				this.audioManager.playSoundEffect(soundId, volumeFactor);
            }
        }
    }

	/**
	 * Captures the whole field text into currentText for a later save, then shows the template
	 * panel and lists a copy of the stored templates.
	 */
	private void showTemplates() {
		currentText = this.inputService.getCurrentInputConnection()
				.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
		containerFrame.setVisibility(View.VISIBLE);
		createKeyboard();
		this.keyboardView.setKeyboard(this.currentKeyboard);
		this.suggestionList = (ListView) this.rootView.findViewById(R.id.list_view);
		this.suggestionAdapter = new FilterableLanguageAdapter(getApplicationContext(),
				new ArrayList<>(KeyboardSettings.templates));
		this.suggestionList.setAdapter(this.suggestionAdapter);
		this.suggestionList.setTextFilterEnabled(true);
    }

    /**
     * The divider drawable is only set when useModernApi is on, but the 2px divider width is
     * always applied.
     */
    private void setupHintBar() {
		candidateLayout = (LinearLayout) this.rootView.findViewById(R.id.hintword);
		this.candidateStrip = (HorizontalListView) this.rootView
				.findViewById(R.id.horizontalListView1);
		this.candidateStrip.setVisibility(View.VISIBLE);
		Drawable divider = getResources().getDrawable(R.drawable.divider);
		if (KeyboardSettings.useApply) {
			this.candidateStrip.setDivider(divider);
        }
		this.candidateStrip.setDividerWidth(2);       //Divider of hintBar
		this.candidateStrip.setOnItemClickListener(this.suggestionClickListener);
    }

    /**
     * Every tab button's tag must be a numeric string; the button whose tag equals
     * selectedTabIndex gets its pressed icon and the rest get their own unpressed icon.
     */
    private void highlightTab(int selectedTabIndex, int nextTabIndex) {
		for (ImageButton imageButton : this.buttonList) {
			int tabIndex = Integer.parseInt((String) imageButton.getTag());
            imageButton
					.setBackgroundResource(tabIndex == selectedTabIndex ? this.emojiPressedIcons[selectedTabIndex]
							: this.emojiUnpressedIcons[tabIndex]);
        }
    }

	/**
	 * When keyboardType is 0, the key view is swapped for languagePanel, sized to the keyboard height
	 * plus panelExtraHeight and faded in; the emoji grid and emoji tab bar are removed or hidden.
	 */
	private void showLanguagePanel() {
		updateLay2ButtonVisibility();
		updateShiftState(this.rootView);
		if (this.animatedPanel.getVisibility() == View.VISIBLE) {
			this.animatedPanel.setVisibility(View.GONE);
        }
		if (KeyboardSettings.keyboardType == 0) {
			this.languagePanel.setVisibility(View.VISIBLE);
			this.languagePanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					this.keyboardView.getHeight() + this.panelExtraHeight));
			this.languagePanel.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fadein));
			this.keyboardView.setVisibility(View.GONE);
			this.gridContainer.removeView(this.emojiGrid);
            this.emojiTabBar.setVisibility(View.GONE);
			isShifted = false;
        }
    }

	/**
	 * trackedWord is reset on every call. Newline, '.' and ',' only bring the menu back. Any
	 * other non-space character takes the text after the last space, e.g. "hello wor" gives "wor",
	 * and starts SuggestionsUpdateTask unless a popup is showing. A space lowercases the trimmed
	 * text, so "Hello World " gives "world", and starts WordPredictionTask.
	 */
	private void updateSuggestions(int primaryCode, InputConnection inputConnection) {
		trackedWord = "";
		CharSequence textBeforeCursor = inputConnection
				.getTextBeforeCursor(Integer.MAX_VALUE, 0);
		if (textBeforeCursor != null) {
			String beforeCursor = textBeforeCursor.toString();
			if (primaryCode == '\n' || primaryCode == '.' || primaryCode == ',') {
				KeyboardSettings.isTyping = true;
				if (KeyboardSettings.suggestionsEnabled) {
					candidateLayout.setVisibility(View.GONE);
					menuBar.setVisibility(View.VISIBLE);
				}
			} else if (primaryCode != 32) {
				KeyboardSettings.isTyping = true;
				if (beforeCursor.contains(" ")) {
					trackedWord = beforeCursor
							.substring(beforeCursor.lastIndexOf(" ") + 1,
									beforeCursor.length());
				} else {
					trackedWord = beforeCursor;
				}
				trackedWord = trackedWord.trim();
				if (KeyboardSettings.suggestionsEnabled) {
					candidateLayout.setVisibility(View.VISIBLE);
					menuBar.setVisibility(View.GONE);
				}
				if (!swipeWordCommitted && trackedWord.length() >= 1) {
					SuggestionsUpdateTask modifySuggestions = new SuggestionsUpdateTask();
					if (KeyboardSettings.useApply) {
						modifySuggestions.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
						modifySuggestions.execute(new Void[0]);
                    }
                }
            } else {
				spaceTyped = true;
				if (KeyboardSettings.suggestionsEnabled) {
					candidateLayout.setVisibility(View.VISIBLE);      //Prediction Word Layout
					menuBar.setVisibility(View.GONE);
				}
				if (KeyboardSettings.suggestionsEnabled) {
					String trimmed = beforeCursor.trim().toLowerCase();
					if (trimmed.contains(" ")) {
						trackedWord = trimmed.substring(trimmed.lastIndexOf(" ") + 1,
										trimmed.length());
					} else {
						trackedWord = trimmed;
					}
					trackedWord = trackedWord.trim();
					if (KeyboardSettings.useApply) {
						new WordPredictionTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
						new WordPredictionTask().execute(new Void[0]);
                    }
                }
            }
        }
	}

    // Returns the part of currentText after its last '.' or '?'
    private String getCurrentSentence() {
		// Indices come from the untrimmed text: for "Hi? Ok. Go" the last '.' (6) beats the last
		// '?' (2), so the result starts at 7 and is "Go"; text with neither mark is returned
		// whole, trimmed.
		String sentence = currentText.trim();
		if (currentText.contains(".") || currentText.contains("?")) {
			int start;
			if (currentText.lastIndexOf(".", currentText.length() - 1) > currentText
                    .lastIndexOf("?", currentText.length() - 1)) {
				start = currentText
						.lastIndexOf(".", currentText.length() - 1) + 1;
            } else {
				start = currentText.lastIndexOf("?",
						currentText.length() - 1) + 1;
            }

			sentence = currentText.substring(start,
					currentText.length()).trim();
			return sentence.trim();
        }

		return sentence.trim();
    }

	/**
	 * voiceInputAvailable ends up true only when a recording was running and has just been
	 * stopped.
	 */
	private void updateVoiceInputAvailability() {
		if (this.handwritingRecognizer.isRecording()) {
			this.voiceInputAvailable = true;
            this.handwritingRecognizer.stopRecording();
        } else {
			this.voiceInputAvailable = false;
		}
	}

	/**
	 * Each commit method writes one entry of its EmojiData array, so index must lie within that
	 * array's bounds.
	 */
	public void commitPeopleEmoji(int index) {
		getCurrentInputConnection().commitText(EmojiData.people[index], 1);
    }

	public void commitSymbolEmoji(int index) {
		getCurrentInputConnection().commitText(EmojiData.symbols[index], 1);
    }

	public void commitBellEmoji(int index) {
		getCurrentInputConnection().commitText(EmojiData.bells[index], 1);
    }

	public void commitFlowerEmoji(int index) {
		getCurrentInputConnection().commitText(EmojiData.flowers[index], 1);
    }

	public void commitCarEmoji(int index) {
		getCurrentInputConnection().commitText(EmojiData.cars[index], 1);
    }

	@Override
	public void onAlphaChanged(float alpha) {
		// Runs only when undo text is pending. The delete assumes the cursor sits at the end
		// of the field, because it removes as many characters before the cursor as the whole field
		// holds.
		if (!this.undoText.equals("")) {
			try {
				CharSequence fieldText = this
						.getCurrentInputConnection()
						.getExtractedText(new ExtractedTextRequest(), 0).text;
                CharSequence textBeforeCursor;
				if (fieldText.toString().contains(" ")) {
					textBeforeCursor = this.getCurrentInputConnection()
                            .getTextBeforeCursor(Integer.MAX_VALUE, 0);
                } else {
                    textBeforeCursor = "";
                }
                this.getCurrentInputConnection().deleteSurroundingText(
						fieldText.toString().length(), 0);
				// Replace the last word of the field with the undo text
				this.getCurrentInputConnection()
						.commitText(
								(this.undoHoldsWholeText || !textBeforeCursor.toString()
								.contains(" "))
                                        ? this.undoText
										: textBeforeCursor.toString().substring(
														0,
														textBeforeCursor
                                                        .toString()
														.lastIndexOf(" "))
                                                + " " + this.undoText,
										1);

				// Clears the pending state only after a successful commit; on an exception it
				// stays set.
				this.undoHoldsWholeText = false;
				this.undoText = "";
				this.undoTextCaptured = false;
			} catch (Exception ignored) {
				return;
			}
		}
	}

	/**
	 * Color changes from the callback are ignored.
	 */
	@Override
	public void onColorChanged(float hue, float sat, float val) {
	}

    /**
     * State flags
     *
     * Public and static, so code outside this service can read the current shift state.
     *
     * When true, letters reaching the default branch are upper-cased before commit; the shift
     * cases and the delayed release after a letter both change it.
     *
     * Static, so one value is held for the whole process; it is cleared in onStartInputView just
     * before the synthetic shift key is sent.
     */
    public static boolean isShifted = false;
    boolean panelActive = false;
    boolean switchBackToEnglish = false;

    boolean panelOpened;

    /**
     * Handles mode transitions with animations
     */
    public void applyModeTransition(int mode) {
        // Modes 0 to 4 map to: reset, close panel, and language modes 2, 3 and 4. Each first sets
        // the fade-out animation on the panel about to be emptied.
        switch (mode) {
            case 0:
                animatedPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                resetToKeyboard();
                break;
            case 1:
                animatedPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                closeSpecialPanel();
                break;
            case 2:
                animatedPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                setLanguageMode2();
                break;
            case 3:
                animatedPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                setLanguageMode3();
                break;
            case 4:
                animatedPanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
                setLanguageMode4();
                break;
            // An unknown mode returns here, so the panel keeps its views and no animation is
            // applied.
            default:
                return;
        }
        // Runs only after the chosen method has restored the keyboard view, so the panel is
        // cleared last.
        animatedPanel.removeAllViews();
    }

    /**
     * Resets to normal keyboard mode
     */
    public void resetToKeyboard() {
        panelOpened = false;
        panelActive = false;
        // Every mode method first goes through this service's own onKey with this code and a
        // twelve-entry array of -1, before the views are swapped.
        onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        languagePanel.setVisibility(View.GONE);
        emojiTabBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    /**
     * Closes the open panel and restores the keyboard
     */
    public void closeSpecialPanel() {
        panelOpened = false;
        panelActive = false;
        onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        languagePanel.setVisibility(View.GONE);
        emojiTabBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);

        // panelActive was cleared just above, so the test always passes on that term; the extra
        // onKey(-1) call happens only for layout 1 with caps enabled.
        if (!panelActive && KeyboardSettings.layoutIndex == 1 && KeyboardSettings.autoCapitalize) {
            oneShotShiftUsed = false;
            isShifted = false;
            onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    public void setLanguageMode2() {
        panelOpened = false;
        panelActive = false;
        onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        languagePanel.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        emojiTabBar.setVisibility(View.GONE);
        KeyboardSettings.languageMode = 2;

        // panelActive was set false a few lines up, so this block always runs. Caps on sends
        // onKey(-1); otherwise the layout is reapplied directly.
        if (!panelActive) {
            boolean capsEnabled = KeyboardSettings.autoCapitalize;
            oneShotShiftUsed = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        // KeyboardSettings.useApply chooses between apply, which writes in the background, and
        // commit, which writes synchronously; commit's boolean result is ignored.
        prefsEditor.putInt("flg_lang_change", 2);
        if (KeyboardSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    public void setLanguageMode3() {
        panelOpened = false;
        panelActive = false;
        onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        languagePanel.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        emojiTabBar.setVisibility(View.GONE);
        KeyboardSettings.languageMode = 3;

        if (!panelActive) {
            boolean capsEnabled = KeyboardSettings.autoCapitalize;
            oneShotShiftUsed = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        prefsEditor.putInt("flg_lang_change", 3);
        if (KeyboardSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    public void setLanguageMode4() {
        panelOpened = false;
        panelActive = false;
        onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        languagePanel.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        emojiTabBar.setVisibility(View.GONE);
        KeyboardSettings.languageMode = 4;

        if (!panelActive) {
            boolean capsEnabled = KeyboardSettings.autoCapitalize;
            oneShotShiftUsed = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        prefsEditor.putInt("flg_lang_change", 4);
        if (KeyboardSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    /**
     * Resets to default Gujarati mode
     */
    public void resetLanguageMode() {
        panelOpened = false;
        keyboardView.refreshKeyPaints();
        panelActive = false;

        // Reads languageMode before it is overwritten with 0 below. A nonzero layout clears the
        // flag. Layout 0 with languageMode 1 and englishWasSelected sets it. Any other case leaves
        // it unchanged.
        if (KeyboardSettings.layoutIndex != 0) {
            switchBackToEnglish = false;
        } else if (KeyboardSettings.languageMode == 1 && englishWasSelected) {
            switchBackToEnglish = true;
        }

        languagePanel.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        emojiTabBar.setVisibility(View.GONE);
        KeyboardSettings.languageMode = 0;

        if (!panelActive) {
            boolean capsEnabled = KeyboardSettings.autoCapitalize;
            oneShotShiftUsed = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        prefsEditor.putInt("flg_lang_change", 0);
        if (KeyboardSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        // The list is null until the first suggestions; any exception here, for instance from a
        // null layout, is swallowed so the fade-in below still runs.
        try {
            if (candidateWords != null) {
                candidateWords.clear();
            }
            candidateLayout.setVisibility(View.GONE);
            menuBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    public void updateLay2ButtonVisibility() {
        // Hides the button for the fourteen listed layouts. For example, layout 13 hides it, while
        // layout 5 makes it visible only if it was GONE.
        if (KeyboardSettings.layoutIndex == 3 || KeyboardSettings.layoutIndex == 13 || KeyboardSettings.layoutIndex == 17 || KeyboardSettings.layoutIndex == 21 ||
                KeyboardSettings.layoutIndex == 22 || KeyboardSettings.layoutIndex == 23 || KeyboardSettings.layoutIndex == 27 || KeyboardSettings.layoutIndex == 32 ||
                KeyboardSettings.layoutIndex == 37 || KeyboardSettings.layoutIndex == 41 || KeyboardSettings.layoutIndex == 42 || KeyboardSettings.layoutIndex == 43 ||
                KeyboardSettings.layoutIndex == 44 || KeyboardSettings.layoutIndex == 45) {
            rootView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
        } else {
            // A button that is VISIBLE or INVISIBLE is left as is; only a GONE button is brought
            // back.
            if (rootView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() != View.GONE) {
                return;
            }
            rootView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles between Gujarati and English modes
     */
    public void toggleLanguage() {
        // The icon tint from KeyboardSettings.textColorCode is applied on every call, whichever branch
        // follows.
        keyboardButtonBackground.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));

        // A pending switch is only consumed. It sets shift on and shows the keyboard, but changes
        // no layout and saves nothing.
        if (KeyboardSettings.languageSwitchPending == 1) {
            KeyboardSettings.languageSwitchPending = 0;
            emojiTabBar.setVisibility(View.GONE);
            oneShotShiftUsed = false;
            isShifted = true;
            keyboardView.setVisibility(View.VISIBLE);

        } else {
            emojiTabBar.setVisibility(View.GONE);
            keyboardView.refreshKeyPaints();

            // Only modes 0 and 1 change the layout and name. Modes 2 to 4 fall through and are
            // just saved and repainted.
            switch (KeyboardSettings.languageMode) {
                case 0:
                    KeyboardSettings.layoutIndex = 0;
                    resetToKeyboard();
                    KeyboardSettings.selectedLangName = "Gujarati";
                    phoneticToggle.setVisibility(View.GONE);
                    break;
                case 1:
                    KeyboardSettings.layoutIndex = 1;
                    resetToKeyboard();
                    KeyboardSettings.selectedLangName = "English";
                    phoneticToggle.setVisibility(View.VISIBLE);
                    break;
            }

            prefsEditor.putInt("flg_lang_change", KeyboardSettings.languageMode);
            if (KeyboardSettings.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }

            // Cleared again in this branch, so any pending value other than 1 is also reset to 0.
            KeyboardSettings.languageSwitchPending = 0;
            keyboardView.refreshKeyPaints();
        }
    }

    /**
     * Service lifecycle - onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("InputMethodServiceSimpleIME", "#onCreate");

        // Initialize handwriting recognizer
        handwritingRecognizer = new HandwritingRecognizer(this);
        // The listener keeps a reference to this service for as long as the recognizer holds it.
        handwritingRecognizer.setRecognitionListener(new HandwritingRecognizer.RecognitionListener() {
            @Override
            public void onRecognitionComplete() {
                // KeyboardService.this reaches the enclosing service from inside the anonymous
                // listener class.
                KeyboardService.this.updateVoiceInputAvailability();
            }
        });
    }

	private static boolean inputActive;

	boolean keyPopupShown;
	boolean autoCapHandled;

	boolean themeChanged;

	private int[] themeResourceIds, altThemeResourceIds;

	/**
	 * These fields are filled by casting getDrawable results, so a theme resource that is not a
	 * nine-patch throws ClassCastException.
	 */
	NinePatchDrawable keyPressedBackground, shiftKeyBackground, arrow4Drawable,
			arrow3Drawable;

	/**
	 * Called by the framework to build the keyboard view. It resets the session flags, reads the
	 * preferences, applies either the bundled or the downloaded theme, sets the wallpaper and key
	 * icons, and attaches currentKeyboard to the view. If loading the downloaded theme fails, it
	 * resets the stored theme and calls itself again.
	 */
	@Override
	public View onCreateInputView() {
		autoCapHandled = false;
		KeyboardSettings.loadPreferences(this);

		// On API 16 and later, isJellyBeanOrLater selects View.setBackground; below that, every
		// background is set through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			isJellyBeanOrLater = true;
		}

		// The dictionary is loaded only while KeyboardSettings.wordList is empty, so a later
		// input view reuses the words already loaded.
		if ((KeyboardSettings.wordList.size() < 1)) {
			loadDictionary();
		}

		// All four fields receive colour values from the resources, including goldColor
		// and goldLightColor.
		Resources resources = getResources();
		goldDarkColor = resources.getColor(R.color.gold_dark);
		goldMedColor = resources.getColor(R.color.gold_med);
		goldColor = resources.getColor(R.color.gold);
		goldLightColor = resources.getColor(R.color.gold_light);

		computeLayoutSizes();

		// Per-view flags are reset on every call, so state from a previous input view does not
		// carry into this one.
		keyPreviewAllowed = true;
		KeyboardSettings.composingStarted = false;
		keyPopupShown = false;
		emojiGridShown = false;
		englishWasSelected = false;
		inputActive = false;
		undoHoldsWholeText = false;
		undoTextCaptured = false;
		undoText = "";
		KeyboardSettings.keyboardReloadPending = true;
		currentText = "";
		themeChanged = false;

		// Any open dialog is dismissed before the new view is built.
		dismissDialog();
		// The preferences and their editor are created once per service instance; every later
		// write in this method goes through this one editor.
		if (preferences == null) {
			preferences = getApplicationContext().getSharedPreferences(
					KeyboardSettings.prefsName, Context.MODE_PRIVATE);
			prefsEditor = preferences.edit();
		}

		// The downloaded-theme flag must be read before the theme branch below, because that
		// branch chooses the whole skinning path.
		KeyboardSettings.onlineThemeSelected = preferences.getBoolean("onlineThemeSelected", false);

		this.rootView = getLayoutInflater().inflate(R.layout.mykeypad_green10,
				null);
		LinearLayout topBg = (LinearLayout) rootView
				.findViewById(R.id.llTopBg);
		ImageButton menuButton = (ImageButton) rootView
				.findViewById(R.id.btnTheme);
		menuButton.setOnClickListener(dismissListener);
		emojiButton = (ImageButton) rootView.findViewById(R.id.btn_emoji);
		keyboardButton = (ImageButton) rootView
				.findViewById(R.id.keybaordicon);

		themeButton = (ImageButton) rootView.findViewById(R.id.btn_Theme);

		phoneticToggle = (LinearLayout) rootView.findViewById(R.id.changeLang);
		// SRC_IN keeps each drawable's alpha but replaces its colour with KeyboardSettings.textColorCode.
		enableDrawable = getResources().getDrawable(R.drawable.enable);
		enableDrawable.setColorFilter(new PorterDuffColorFilter(
				KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
		disableDrawable = getResources().getDrawable(R.drawable.disable);
		disableDrawable.setColorFilter(new PorterDuffColorFilter(
				KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));

		settingsButton = (ImageButton) rootView.findViewById(R.id.btn_setting);

		// currentKeyboard is read without a null check at the key loop and at setKeyboard, so it
		// must be set by this point.
		createKeyboard();

		Log.d("main", "onlineThemeSelected: " + KeyboardSettings.onlineThemeSelected);
		// The language strip is shown only when KeyboardSettings.languageMode is 1.
		if (KeyboardSettings.languageMode == 1) {
			phoneticToggle.setVisibility(View.VISIBLE);
		} else {
			phoneticToggle.setVisibility(View.GONE);
		}
		if (KeyboardSettings.phoneticTypingEnabled) {
			phoneticToggle.setBackgroundResource(R.drawable.enable);
		} else {
			phoneticToggle.setBackgroundResource(R.drawable.disable);
		}
		// Each click flips KeyboardSettings.phoneticTypingEnabled, stores the new value under "chnagelangu",
		// starts a WordLoadTask for KeyboardSettings.layoutIndex and swaps the strip background.
		// Both branches start the same task.
		phoneticToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (KeyboardSettings.phoneticTypingEnabled) {
					AsyncTask<String, String, String> wordLoadTask = new WordLoadTask(
							getApplicationContext(), KeyboardSettings.layoutIndex);

					// The thread-pool executor lets this task run alongside other AsyncTasks;
					// plain execute uses the default executor.
					if (KeyboardSettings.useApply) {
						wordLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					} else {
						wordLoadTask.execute(new String[0]);
					}
					prefsEditor.putBoolean("chnagelangu", false);
					// useApply is only set after the task has started. On API 11 or later, a first
					// click with useApply still false runs the task through execute(), and later
					// clicks use the thread pool.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						KeyboardSettings.useApply = true;
					}
					if (KeyboardSettings.useApply) {
						prefsEditor.apply();
					} else {
						prefsEditor.commit();
					}
					KeyboardSettings.phoneticTypingEnabled = false;
					phoneticToggle
							.setBackgroundResource(R.drawable.disable);
					// enableDrawable is replaced by a new drawable and tinted again, so it follows
					// the current state of the strip.
					enableDrawable = getResources().getDrawable(R.drawable.disable);
					enableDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				} else {
					AsyncTask<String, String, String> wordLoadTask = new WordLoadTask(
							getApplicationContext(), KeyboardSettings.layoutIndex);
					if (KeyboardSettings.useApply) {
						wordLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					} else {
						wordLoadTask.execute(new String[0]);
					}
					prefsEditor.putBoolean("chnagelangu", true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						KeyboardSettings.useApply = true;
					}
					if (KeyboardSettings.useApply) {
						prefsEditor.apply();
					} else {
						prefsEditor.commit();
					}
					KeyboardSettings.phoneticTypingEnabled = true;

					phoneticToggle
							.setBackgroundResource(R.drawable.enable);

					enableDrawable = getResources().getDrawable(R.drawable.enable);
					enableDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				}

			}
		});
		// The top bar's delete, settings and keyboard buttons wear these on both theme paths;
		// loadPreferences has read selectedThemeNo above.
		themeButtonBackground = getResources().getDrawable(
				themePressedBackgrounds[KeyboardSettings.selectedThemeNo]);
		settingsButtonBackground = getResources().getDrawable(
				settingPressedBackgrounds[KeyboardSettings.selectedThemeNo]);
		keyboardButtonBackground = getResources().getDrawable(
				R.drawable.ic_keyboard);
		// Bundled-theme path: every themed drawable comes from the resource tables at index
		// KeyboardSettings.selectedThemeNo.
		if (!KeyboardSettings.onlineThemeSelected) {
			int tmpSelTheme = preferences.getInt("theme_no", 0);
			// folderPosition is stored zero-based and KeyboardSettings.folderNumber is one-based: a
			// stored 0 gives 1.
			int tmpSelFolder = preferences.getInt("folderPosition", 0) + 1;
			KeyboardSettings.folderNumber = tmpSelFolder;
			String tmpString = "" + tmpSelFolder + "" + tmpSelTheme;
			Integer.parseInt(tmpString);

			KeyboardSettings.selectedThemeNo = preferences.getInt("selectedThemeNo", 0);
			themeNumber = KeyboardSettings.selectedThemeNo;
			// Theme 0 uses default text and hint colours unless custom colours are enabled; either
			// way the current colours are written back.
			if (KeyboardSettings.selectedThemeNo == 0) {
				if (!KeyboardSettings.customColorEnabled) {
					KeyboardSettings.textColorCode = Color.parseColor("#3457df");
					KeyboardSettings.hintColor = Color.WHITE;
				}
				prefsEditor.putInt("textColorCode", KeyboardSettings.textColorCode);
				prefsEditor.putInt("hintColorCode", KeyboardSettings.hintColor);

				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}

			// Themes 5 and 6 change only the hint colour, and only when custom colours are off.
			if (themeNumber == 5) {
				if (!KeyboardSettings.customColorEnabled) {
					KeyboardSettings.hintColor = Color.parseColor("#d33b78");
				}
				prefsEditor.putInt("hintColorCode", KeyboardSettings.hintColor);

				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}

			if (themeNumber == 6) {
				if (!KeyboardSettings.customColorEnabled) {
					KeyboardSettings.hintColor = Color.parseColor("#771ee1");
				}
				prefsEditor.putInt("hintColorCode", KeyboardSettings.hintColor);

				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}

			getResources().getDrawable(spaceKeyBackgrounds[KeyboardSettings.selectedThemeNo]);
			getResources().getDrawable(smallKeyBackgrounds[KeyboardSettings.selectedThemeNo]);
			getResources().getDrawable(shiftOffBackgrounds[KeyboardSettings.selectedThemeNo]);
			getResources().getDrawable(shiftOnBackgrounds[KeyboardSettings.selectedThemeNo]);
			getResources().getDrawable(enterKeyBackgrounds[KeyboardSettings.selectedThemeNo]);
			getResources().getDrawable(backKeyBackgrounds[KeyboardSettings.selectedThemeNo]);

			// Button and top-bar drawables for the selected theme; the tints below are applied to
			// these instances.
			menuButtonBackground = getResources().getDrawable(
					menuPressedBackgrounds[KeyboardSettings.selectedThemeNo]);
			emojiButtonBgDrawable = getResources().getDrawable(
					emojiUnpressedBackgrounds[KeyboardSettings.selectedThemeNo]);
			getResources().getDrawable(
					artPressedBackgrounds[KeyboardSettings.selectedThemeNo]);
			gifButtonBackground = getResources().getDrawable(
					gifPressedBackgrounds[KeyboardSettings.selectedThemeNo]);
			searchButtonBackground = getResources().getDrawable(
					searchPressedBackgrounds[KeyboardSettings.selectedThemeNo]);
			closeButtonBackground = getResources().getDrawable(
					closePressedBackgrounds[KeyboardSettings.selectedThemeNo]);
			topBarBackground = getResources().getDrawable(
					topBackgrounds[KeyboardSettings.selectedThemeNo]);
			// These four drawables are always tinted with the text colour. The others get a tint
			// only in the custom-colour block further down.
			keyboardButtonBackground.setColorFilter(new PorterDuffColorFilter(
					KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
			emojiButtonBgDrawable.setColorFilter(new PorterDuffColorFilter(
					KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
			themeButtonBackground.setColorFilter(new PorterDuffColorFilter(
					KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
			settingsButtonBackground.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
					PorterDuff.Mode.SRC_IN));
			// The top-bar alpha comes from KeyboardSettings.topBgTransparency and is applied before the
			// drawable is attached.
			topBarBackground.setAlpha(KeyboardSettings.topBgTransparency);
			if (isJellyBeanOrLater) {
				topBg.setBackground(topBarBackground);
			} else {
				topBg.setBackgroundDrawable(topBarBackground);
			}

			keyTextColor = themeColors[KeyboardSettings.selectedThemeNo];

			keyPressedBackground = (NinePatchDrawable) getResources().getDrawable(
					keyPressedBackgrounds[KeyboardSettings.selectedThemeNo]);

			keyUnpressedBackground = (NinePatchDrawable) getResources()
					.getDrawable(keyUnpressedBackgrounds[KeyboardSettings.selectedThemeNo]);

			spaceKeyBackground = (NinePatchDrawable) getResources()
					.getDrawable(spaceKeyBackgrounds[KeyboardSettings.selectedThemeNo]);
			smallKeyBackground = (NinePatchDrawable) getResources()
					.getDrawable(smallKeyBackgrounds[KeyboardSettings.selectedThemeNo]);
			shiftKeyBackground = (NinePatchDrawable) getResources().getDrawable(
					shiftOffBackgrounds[KeyboardSettings.selectedThemeNo]);
			backKeyBackground = (NinePatchDrawable) getResources()
					.getDrawable(backKeyBackgrounds[KeyboardSettings.selectedThemeNo]);

			enterKeyBackground = (NinePatchDrawable) getResources().getDrawable(
					enterKeyBackgrounds[KeyboardSettings.selectedThemeNo]);

			previewBackground = getResources().getDrawable(
					previewBackgrounds[KeyboardSettings.selectedThemeNo]);

			// The four arrow drawables come from fixed resources and are the same for every theme.
			arrow2Drawable = (NinePatchDrawable) getResources().getDrawable(
					R.drawable.arrow_2);
			arrow1Drawable = (NinePatchDrawable) getResources().getDrawable(
					R.drawable.arrow_1);
			arrow4Drawable = (NinePatchDrawable) getResources().getDrawable(
					R.drawable.arrow_4);
			arrow3Drawable = (NinePatchDrawable) getResources().getDrawable(
					R.drawable.arrow_3);
			// With custom colours enabled, the text colour is also applied to the theme, emoji,
			// settings and extra drawables, so all button icons share one colour.
			if (KeyboardSettings.customColorEnabled) {
				closeButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				menuButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				searchButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				emojiButtonBgDrawable.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				themeButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				settingsButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				gifButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				keyboardButtonBackground.setColorFilter(new PorterDuffColorFilter(
						KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
			}
			// The same drawables are assigned under either API; only the setter differs.
			if (isJellyBeanOrLater) {
				menuButton.setBackground(menuButtonBackground);
				emojiButton.setBackground(emojiButtonBgDrawable);

				themeButton.setBackground(themeButtonBackground);
				settingsButton.setBackground(settingsButtonBackground);

			} else {
				menuButton.setBackgroundDrawable(menuButtonBackground);
				emojiButton.setBackgroundDrawable(emojiButtonBgDrawable);

				themeButton.setBackgroundDrawable(themeButtonBackground);
				settingsButton.setBackgroundDrawable(settingsButtonBackground);
			}
		} else {

			String theme = KeyboardSettings.themeFolderPath;
			int no = KeyboardSettings.onlineThemeNo;
			int checkDensityValue;

			String keyDownPath = null, keyBGPath = null, popupBGPath = null;
			try {
				String selTheme = "theme";
				// Example: with KeyboardSettings.onlineThemeNo 3, the files are looked up under
				// themeBasePath + "/theme3/".
				String selectedTheme = KeyboardSettings.themeFolderPath + "/" + selTheme + KeyboardSettings.onlineThemeNo + "/";
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				checkDensityValue = metrics.densityDpi;
				// LOW and MEDIUM both use the mdpi files. XXXHIGH falls into default, and any
				// density not listed also uses the xhdpi files.
				switch (checkDensityValue) {
				case DisplayMetrics.DENSITY_LOW:
					keyDownPath = selectedTheme + "mdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "mdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "mdpi/popup_bg.9.png";

					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					keyDownPath = selectedTheme + "mdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "mdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "mdpi/popup_bg.9.png";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					keyDownPath = selectedTheme + "hdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "hdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "hdpi/popup_bg.9.png";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					keyDownPath = selectedTheme + "xhdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "xhdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "xhdpi/popup_bg.9.png";
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					keyDownPath = selectedTheme + "xxhdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "xxhdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "xxhdpi/popup_bg.9.png";
					break;
				case DisplayMetrics.DENSITY_XXXHIGH:
					keyDownPath = selectedTheme + "xxxhdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "xxxhdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "xxxhdpi/popup_bg.9.png";
					// falls through: the xhdpi paths below are the ones used
				default:
					keyDownPath = selectedTheme + "xhdpi/key_presed.9.png";
					keyBGPath = selectedTheme + "xhdpi/key_unpresed.9.png";
					popupBGPath = selectedTheme + "xhdpi/popup_bg.9.png";
				}
				// Bitmaps are decoded as ARGB_8888. decodeFile returns null when a file is missing
				// or cannot be decoded.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap keyPressedBitmap = BitmapFactory.decodeFile(keyDownPath,
						options);
				// The decoded bitmap goes to NinePatchHelper.create, and its result becomes
				// keyPressedBackground. An exception here sends control to the catch block.
				keyPressedBackground = NinePatchHelper.create(
						getResources(), keyPressedBitmap, null);

				Bitmap keyUnpressedBitmap = BitmapFactory.decodeFile(keyBGPath, options);
				keyUnpressedBackground = NinePatchHelper.create(
						getResources(), keyUnpressedBitmap, null);

				// The remaining key backgrounds always come from the bundled tables at index 0,
				// whatever downloaded theme is chosen.
				spaceKeyBackground = (NinePatchDrawable) getResources()
						.getDrawable(spaceKeyBackgrounds[0]);
				smallKeyBackground = (NinePatchDrawable) getResources()
						.getDrawable(smallKeyBackgrounds[0]);
				shiftKeyBackground = (NinePatchDrawable) getResources().getDrawable(
						shiftOffBackgrounds[0]);
				backKeyBackground = (NinePatchDrawable) getResources()
						.getDrawable(backKeyBackgrounds[0]);

				enterKeyBackground = (NinePatchDrawable) getResources()
						.getDrawable(enterKeyBackgrounds[0]);

				// The downloaded theme takes its key colour from KeyboardSettings.textColorCode, not from
				// themeColors.
				keyTextColor = KeyboardSettings.textColorCode;

				Bitmap popupBGSrc = BitmapFactory.decodeFile(popupBGPath,
						options);
				previewBackground = NinePatchHelper.create(getResources(),
						popupBGSrc, null);

				arrow2Drawable = (NinePatchDrawable) getResources().getDrawable(
						R.drawable.arrow_2);
				arrow1Drawable = (NinePatchDrawable) getResources().getDrawable(
						R.drawable.arrow_1);
				arrow4Drawable = (NinePatchDrawable) getResources().getDrawable(
						R.drawable.arrow_4);
				arrow3Drawable = (NinePatchDrawable) getResources().getDrawable(
						R.drawable.arrow_3);

				String menuButtonDownPath = selectedTheme + "menu_presed.png";
				String menuButtonBGPath = selectedTheme + "menu_unpresed.png";

				String emojiButtonDownPath = selectedTheme + "emoji_presed.png";
				String emojiButtonBGPath = selectedTheme + "emoji_unpresed.png";

				String ArtButtonDownPath = selectedTheme + "art_presed.png";
				String ArtButtonBGPath = selectedTheme + "art_unpresed.png";

				String searchButtonDownPath = selectedTheme
						+ "search_presed.png";
				String searchButtonBGPath = selectedTheme
						+ "search_unpresed.png";

				String closeKeyDownPath = selectedTheme + "close_presed.png";
				String closeKeyBGPath = selectedTheme + "close_unpresed.png";

				// Each StateListDrawable pairs a pressed image with an unpressed one. The negated
				// state_pressed entry matches whenever the button is not pressed.
				StateListDrawable menuButtonStates = new StateListDrawable();
				Drawable menuButtonDown = Drawable
						.createFromPath(menuButtonDownPath);

				menuButtonStates.addState(
						new int[] { android.R.attr.state_pressed },
						menuButtonDown);
				Drawable menuButtonBG = Drawable.createFromPath(menuButtonBGPath);
				menuButtonStates.addState(
						new int[] { -android.R.attr.state_pressed },
						menuButtonBG);

				StateListDrawable emojiButtonStates = new StateListDrawable();
				Drawable emojiButtonDown = Drawable
						.createFromPath(emojiButtonDownPath);

				emojiButtonStates.addState(
						new int[] { android.R.attr.state_pressed },
						emojiButtonDown);
				Drawable emojiButtonBG = Drawable.createFromPath(emojiButtonBGPath);
				emojiButtonStates.addState(
						new int[] { -android.R.attr.state_pressed },
						emojiButtonBG);

				StateListDrawable ArtButtonStates = new StateListDrawable();
				Drawable ArtButtonDown = Drawable
						.createFromPath(ArtButtonDownPath);

				ArtButtonStates.addState(
						new int[] { android.R.attr.state_pressed },
						ArtButtonDown);

				Drawable ArtButtonBG = Drawable.createFromPath(ArtButtonBGPath);

				ArtButtonStates.addState(
						new int[] { -android.R.attr.state_pressed },
						ArtButtonBG);

				StateListDrawable ArtButtonStates3 = new StateListDrawable();
				Drawable ArtButtonDown11 = Drawable
						.createFromPath(ArtButtonDownPath);

				ArtButtonStates3.addState(
						new int[] { android.R.attr.state_pressed },
						ArtButtonDown11);

				Drawable ArtButtonBG11 = Drawable.createFromPath(ArtButtonBGPath);

				ArtButtonStates3.addState(
						new int[] { -android.R.attr.state_pressed },
						ArtButtonBG11);

				StateListDrawable searchButtonStates = new StateListDrawable();
				Drawable searchButtonStatesDown = Drawable
						.createFromPath(searchButtonDownPath);

				searchButtonStates.addState(
						new int[] { android.R.attr.state_pressed },
						searchButtonStatesDown);

				Drawable searchButtonBG = Drawable
						.createFromPath(searchButtonBGPath);

				searchButtonStates.addState(
						new int[] { -android.R.attr.state_pressed },
						searchButtonBG);

				StateListDrawable CloseKeyStates = new StateListDrawable();
				Drawable closeKeyDown = Drawable
						.createFromPath(closeKeyDownPath);

				CloseKeyStates
						.addState(new int[] { android.R.attr.state_pressed },
								closeKeyDown);
				Drawable closeKeyBG = Drawable.createFromPath(closeKeyBGPath);
				CloseKeyStates.addState(
						new int[] { -android.R.attr.state_pressed }, closeKeyBG);

				// With custom colours enabled, the text colour replaces the colours of the
				// downloaded button images.
				if (KeyboardSettings.customColorEnabled) {

					CloseKeyStates.setColorFilter(new PorterDuffColorFilter(
							KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
					menuButtonStates.setColorFilter(new PorterDuffColorFilter(
							KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
					ArtButtonStates.setColorFilter(new PorterDuffColorFilter(
							KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
					searchButtonStates.setColorFilter(new PorterDuffColorFilter(
							KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
					emojiButtonStates.setColorFilter(new PorterDuffColorFilter(
							KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));

					ArtButtonStates3.setColorFilter(new PorterDuffColorFilter(
							KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
				}

				// createFromPath returns null if top_bg.png cannot be read. setAlpha then throws
				// NullPointerException, which the catch block below handles.
				topBarBackground = Drawable.createFromPath(selectedTheme + "top_bg.png");
				topBarBackground.setAlpha(KeyboardSettings.topBgTransparency);
				if (isJellyBeanOrLater) {
					topBg.setBackground(topBarBackground);
					menuButton.setBackground(menuButtonStates);
					emojiButton.setBackground(emojiButtonStates);

					themeButton.setBackground(themeButtonBackground);
					settingsButton.setBackground(settingsButtonBackground);
					keyboardButton.setBackground(keyboardButtonBackground);
				} else {
					topBg.setBackgroundDrawable(topBarBackground);
					menuButton.setBackgroundDrawable(menuButtonStates);
					emojiButton.setBackgroundDrawable(emojiButtonStates);

					themeButton.setBackgroundDrawable(themeButtonBackground);
					settingsButton.setBackgroundDrawable(settingsButtonBackground);
					keyboardButton.setBackgroundDrawable(keyboardButtonBackground);
				}

			} catch (Exception e) {
				// Any failure while loading the downloaded theme resets the stored preferences to
				// the first static theme and writes them. The method is then rebuilt on the
				// bundled path, because onlineThemeSelected is now false.
				KeyboardSettings.onlineThemeSelected = false;
				prefsEditor.putBoolean("onlineThemeSelected", false);
				KeyboardSettings.saveThemePosition(getApplicationContext(), 0);
				prefsEditor.putBoolean("isSelectedAll", false);
				prefsEditor.putBoolean("staticTheme", true);
				prefsEditor.putString("selectedTheme",
						"staticTheme/static 1.png");
				prefsEditor.putString("folderName", "staticTheme");
				prefsEditor.putInt("folderPosition", 0);
				prefsEditor.putString("packName", getPackageName());
				prefsEditor.putBoolean("isFirst", false);
				prefsEditor.putInt("textColorCode",
						Color.parseColor("#3457df"));

				prefsEditor.putInt("tmpPos", 0);
				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				// The nested call rebuilds rootView and the theme fields from bundled resources,
				// and its returned view is not used. The rest of this call then runs on the fields
				// that the nested call set.
				onCreateInputView();
			}
		}

		this.keyViewMap = new HashMap<Keyboard.Key, View>();

		selectionMode = false;
		// The service registers itself as inputService on every new input view.
		inputService = this;

		nonLetterLayout = false;

		isShifted = false;

		// These lookups use the rootView field, so they see the most recently inflated layout.
		emojiTabBar = (LinearLayout) rootView
				.findViewById(R.id.rl_headertext);
		keyboardArea = (RelativeLayout) rootView.findViewById(R.id.contents);
		gridContainer = (RelativeLayout) rootView.findViewById(R.id.contents1);

		// set up the keyboard
		RelativeLayout keyboard_rel_lay = (RelativeLayout) rootView
				.findViewById(R.id.keyboard_rel_lay);
		keyboardView = (CustomKeyboardView) rootView.findViewById(R.id.keyboard);
		languagePanel = (LinearLayout) rootView.findViewById(R.id.keyboardly);
		initViews(rootView);
		bindButtonListeners();
		// Portrait and landscape each choose between a solid background colour and their own image
		// file in the app's files directory.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (KeyboardSettings.isPortraitBgColorChanged) {
				keyboardArea.setBackgroundColor(KeyboardSettings.defaultBgColor);
			} else {
				Bitmap wallpaper = BitmapFactory
						.decodeFile(getFilesDir().getAbsolutePath()
								+ "/keyboard_image.png");
				// If the image file is missing, decodeFile returns null and the previous
				// background stays.
				if (wallpaper != null) {
					BitmapDrawable d = new BitmapDrawable(wallpaper);
					keyboardArea.setBackgroundDrawable(d);
				}
			}
		} else {
			if (KeyboardSettings.isLandscapeBgColorChanged) {
				keyboardArea
						.setBackgroundColor(KeyboardSettings.defaultBgColor);
			} else {
				Bitmap wallpaper = BitmapFactory
						.decodeFile(getFilesDir().getAbsolutePath()
								+ "/keyboard_image_land.png");
				if (wallpaper != null) {
					BitmapDrawable d = new BitmapDrawable(wallpaper);
					keyboardArea
							.setBackgroundDrawable(d);
				}
			}
		}


		// shift, space, delete and done keys are drawn without their icon
		Iterator<Keyboard.Key> iterator = currentKeyboard.getKeys().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}

			Keyboard.Key key = iterator.next();

			// Parsing the decimal string of codes[0] gives codes[0] back unchanged.
			int code = Integer.parseInt("" + key.codes[0]);
			// Trace: -1 and 32 fail this test and go straight to clearing the icon. -5 passes it,
			// is not in the inner group, and reaches the icon clear because it is -5. A code such
			// as 65 hits the second continue and keeps its icon, as do -6003, -6002, -2831 and
			// -2830.
			if ((code != -978903) && (code != -2264) && ((code != Keyboard.KEYCODE_SHIFT) && (code != 32))) {
				if ((code == -6003) || (code == -6002) || (code == -2831) || (code == -2830)) {
					key.label = key.label;
					continue;
				}
				if ((code != Keyboard.KEYCODE_DELETE) && (code != Keyboard.KEYCODE_DONE)) {
					continue;
				}
			}
			key.icon = null;
		}

		// set keyboard into the view
		this.keyPressedBackground.setAlpha(KeyboardSettings.keyTransparency);
		this.keyUnpressedBackground.setAlpha(KeyboardSettings.keyTransparency);

		// The view receives the drawables by position, so this argument order must match
		// setKeyDrawables' parameters.
		this.keyboardView.setKeyDrawables(this.keyPressedBackground,
				this.keyUnpressedBackground, this.keyTextColor, this.shiftKeyBackground, this.spaceKeyBackground,
				this.smallKeyBackground, this.backKeyBackground,
				this.enterKeyBackground, this.previewBackground, this.arrow2Drawable,
				this.arrow1Drawable, this.arrow4Drawable, this.arrow3Drawable);
		// A BitmapDrawable built without a bitmap draws nothing, so the view adds no background of
		// its own behind the keys.
		this.keyboardView.setBackgroundDrawable(new BitmapDrawable());

		// The local copy shadows the field; any language popup from before is dismissed before the
		// new keyboard is set.
		CustomKeyboardView keyboardView = this.keyboardView;
		if (keyboardView != null) {
			keyboardView.dismissLangPopup();
		}

		// setKeyboard comes after setKeyDrawables, so the first draw already uses the theme
		// drawables.
		this.keyboardView.setKeyboard(this.currentKeyboard);
		// Key events from the view are routed back to this service through
		// OnKeyboardActionListener.
		this.keyboardView.setOnKeyboardActionListener(this);
		this.keyboardView.invalidate();

		return rootView;
	}

	/**
	 * These three layouts are static, so they are shared across instances and outlive any single
	 * one.
	 *
	 * Its visibility is checked before the language suggestion list is filtered or swapped for
	 * emptyView.
	 */
	static FrameLayout containerFrame = null;
	/**
	 * After a word is added, the suggestion listener hides candidateLayout and shows
	 * menuBar again.
	 *
	 * These three layouts are static, so every instance of the service and every handler reads and
	 * writes the same views.
	 *
	 * Static so that the static commitSuggestion can toggle them; each initViews call overwrites
	 * them with the views of the latest rootView.
	 *
	 * Static, so these layouts are shared by every instance and stay set across service restarts
	 * within the process; resetLanguageMode guards its use of them with a try block.
	 *
	 * Suggestion bar.
	 */
	static LinearLayout candidateLayout = null;
	/**
	 * When true, the next character key empties currentText before anything else; the emoji key
	 * clears it without emptying.
	 */
	private static boolean wordResetPending = false;
	/** Base address of the transliteration request. */
	public static String inputToolsHost = "https://www.google.com";
	/**
	 * Bar shown while there are no suggestions.
	 */
	static LinearLayout menuBar = null;

	/**
	 * capsLockOn marks a locked shift (caps lock) and nonLetterLayout a numeric or symbol layout; either one
	 * stops delete from re-deciding auto-capitalization. emojiGridShown records whether the emoji grid is
	 * shown, and undoTextCaptured makes the text-before-cursor capture on delete run once.
	 */
	boolean emojiGridJustOpened, capsLockOn, flagX, nonLetterLayout, emojiGridShown, flagY;
	/**
	 * phoneticWord holds the word sent for transliteration; undoText receives the text
	 * before the cursor on the first captured delete.
	 *
	 * Word the swipe task last committed, or "" when the swipe matched nothing.
	 */
	String lastSuggestion;

	int savedPosition;
	private int[] artKeyCodes;
	/**
	 * Calls the handwriting recognizer with this service and stops the shake detector if it is
	 * listening, after the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handwritingRecognizer != null) {
			handwritingRecognizer.unregister(this);
		}
		if (ShakeDetector.isListening()) {
			ShakeDetector.stop();
		}

		undoText ="";

	}

	/**
	 * Only restyles the keyboard area; whether the view is shown is left entirely to the
	 * superclass. In portrait it uses either the chosen color or keyboard_image.png from the app's
	 * files directory, and in landscape keyboard_image_land.png. If the file is missing,
	 * decodeFile returns null and the old background stays.
	 */
	@SuppressWarnings("deprecation")
	@Override 
   public boolean onEvaluateInputViewShown()
   {

		if (rootView != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(KeyboardSettings.isPortraitBgColorChanged){
					keyboardArea.setBackgroundColor(KeyboardSettings.defaultBgColor);
				}
				else {
					Bitmap b=BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()+"/"+"keyboard_image.png");

					if (b != null) {
						Drawable d = new BitmapDrawable(b);
						keyboardArea.setBackgroundDrawable(d);
					}
				}

			} else {
				if(KeyboardSettings.isLandscapeBgColorChanged){

					keyboardArea.setBackgroundColor(KeyboardSettings.defaultBgColor);
				}
				else {
					Bitmap b=BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()+"/"+"keyboard_image_land.png");
					if (b != null) {
						Drawable d = new BitmapDrawable(b);
						keyboardArea.setBackgroundDrawable(d);
					}
				}

			}
		}

		return super.onEvaluateInputViewShown();
}
	/**
	 * Closes the language popup when the field loses input, so it does not stay over the next
	 * field.
	 */
	@Override
	public void onFinishInput() {
		CustomKeyboardView keyboard = keyboardView;
		if (keyboard != null) {
			keyboard.dismissLangPopup();
		}
		super.onFinishInput();
	}

	/**
	 * Stops the shake detection that onStartInputView started, once the keys are hidden.
	 */
	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		if (ShakeDetector.isListening()) {
			ShakeDetector.stop();
		}
	}

	/**
	 * Dispatches one key. Codes handled in the switch either end with break or return; anything
	 * else falls to the default branch, which commits (char) primaryCode. Some cases call
	 * onKey(-1, ...) themselves to run the shift handler.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onKey(int primaryCode, int[] keyCodes) {
		KeyboardSettings.lastKeyCode = primaryCode;
		flagY = false;

		InputConnection ic = getCurrentInputConnection();
		emojiGridJustOpened = false;
		// Every key first removes the emoji grid and shows the keyboard again. Closing the grid on
		// a second emoji press relies on this step.
		gridContainer.removeView(emojiGrid);
		keyboardView.setVisibility(View.VISIBLE);
		if (emojiTabBar.getVisibility() == View.VISIBLE) {
			emojiTabBar.setVisibility(View.GONE);
		}
		// A key arriving while skipNextKey is set is consumed: only the auto-capitalize shift is
		// applied, and the flag is cleared so the following key is handled normally.
		if (KeyboardSettings.skipNextKey) {
			if (KeyboardSettings.autoCapitalize) {
				isShifted = true;
				oneShotShiftUsed = false;
				keyboardView.setShifted(isShifted);
			}
			keyboardView.invalidateAllKeys();
			KeyboardSettings.skipNextKey = false;

			return;
		}
		else{
			switch (primaryCode) {
			// Layout-switching cases all follow one pattern: build a LayoutKeyboard with
			// keyboardHeight and mode 1, install it, clear key icons, then redraw. nonLetterLayout marks that a
			// non-letter layout is showing.
			case -1763: {
				nonLetterLayout = true;
				KeyboardSettings.keyHandled = true;
				// Languages 0 and 1 load the same layout here; any other index leaves
				// currentKeyboard unchanged.
				if (KeyboardSettings.layoutIndex == 0) {
					this.currentKeyboard = 
							new LayoutKeyboard(this,
									R.xml.numeric_shift_querty, this.keyboardHeight, 1);
				} else if (KeyboardSettings.layoutIndex == 1) {
					this.currentKeyboard = 
							new LayoutKeyboard(this,
									R.xml.numeric_shift_querty, this.keyboardHeight, 1);
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			case -1762: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			case -9789020: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty2, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -9789001: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty2, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			// Keeps the current layout and only locks shift: applyCapsLockLayout with isShifted,
			// oneShotShiftUsed and capsLockOn all set, the same state the first shift press in mode 0
			// produces.
			case -978903: {
				KeyboardSettings.keyHandled = true;
				this.applyCapsLockLayout();
				this.isShifted = true;
				this.oneShotShiftUsed = true;
				this.capsLockOn = true;
				break;
			}
			case -978902: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty1, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -978901: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -99255: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -97890: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty1, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -972550: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty3, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -97255: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				this.currentKeyboard = 
						new LayoutKeyboard(this, R.xml.sym_querty3, this.keyboardHeight, 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -2264: {
				// backspace key of the text editing pad
				try {
					// Brings back the menu bar in place of the suggestion bar before deleting.
					if (menuBar.getVisibility() == View.GONE) {
						candidateLayout.setVisibility(View.GONE);
						menuBar.setVisibility(View.VISIBLE);
					}
					selectionMode = false;

					// 5 is META_SHIFT_ON | META_SYM_ON, so the shift state sent when entering
					// selection mode is released and the delete does not extend a selection.
					getCurrentInputConnection().clearMetaKeyStates(5);

					// 67 is KeyEvent.KEYCODE_DEL, sent as a down and up pair.
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				} catch (Exception e) {
				}
				break;
			}
			case -2263: {
				try {
					selectionMode = false;

					getCurrentInputConnection().clearMetaKeyStates(5);

					InputConnection connection = getCurrentInputConnection();
					// getExtractedText can return null when the editor does not support it; the
					// resulting exception is swallowed by the surrounding catch.
					ExtractedText extractedText = connection.getExtractedText(new ExtractedTextRequest(), 0);

					int selectionStart = extractedText.selectionStart;
					int selectionEnd = extractedText.selectionEnd;

					connection.setSelection(selectionStart + 5, 0);
					keyViewMap.clear();
				} catch (Exception e) {

				}
				break;
			}
			case -2262: {
				try {
					selectionMode = false;

					getCurrentInputConnection().clearMetaKeyStates(5);

					// Paste, cut and copy below all go through the editor's context menu actions,
					// after leaving selection mode.
					getCurrentInputConnection().performContextMenuAction(android.R.id.paste);

				} catch (Exception e) {

				}
				break;
			}
			case -2261: {
				try {
					selectionMode = false;

					getCurrentInputConnection().clearMetaKeyStates(5);

					getCurrentInputConnection().performContextMenuAction(android.R.id.cut);

				} catch (Exception e) {

				}
				break;
			}
			case -2260: {
				try {
					selectionMode = false;

					getCurrentInputConnection().clearMetaKeyStates(5);

					getCurrentInputConnection().performContextMenuAction(android.R.id.copy);

				} catch (Exception e) {

				}
				break;
			}
			// Outside selection mode this moves the cursor to the end of the current line. Inside
			// it, this selects from the selection start to the end of the text.
			case -2259: {
				try {
					keyViewMap.clear();
					if (!selectionMode) {
						if (getCurrentInputConnection() != null) {
							CharSequence textAfter = getCurrentInputConnection()
									.getTextAfterCursor(1024, 0);
							if (!TextUtils.isEmpty(textAfter)) {
								// move the cursor to the end of the current line
								int lineEnd;
								// The scan starts at 1, so a line break directly after the cursor
								// is skipped. With "ab" before the cursor and "cd\nef" after it,
								// the loop stops at 2, and 2 plus the 2 characters before gives 4,
								// just before the '\n'. With no break in the first 1024
								// characters, the index ends at the length of the fetched text.
								for (lineEnd = 1; lineEnd < textAfter
										.length(); lineEnd++) {
									char c = textAfter.charAt(lineEnd);
									if (c == '\n' || c == '\r') {
										break;
									}
								}
								int target = lineEnd;
								if (lineEnd > textAfter.length()) {
									target = textAfter.length();
								}
								try {
									CharSequence textBefore = getCurrentInputConnection()
											.getTextBeforeCursor(
													Integer.MAX_VALUE,
													0);
									if (!TextUtils.isEmpty(textBefore)) {
										target = target
												+ textBefore.length();
									}
									getCurrentInputConnection().setSelection(
											target, target);
									return;
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}
							return;
						}
						return;
					} else {
						selectionMode = true;
						ExtractedText extractedText = getCurrentInputConnection()
								.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);
						// Extends the selection to the end of the extracted text while selection
						// mode is on.
						getCurrentInputConnection().setSelection(extractedText.selectionStart,
								extractedText.text.length());
						return;
					}
				} catch (Exception e) {
				}
				break;
			}
			case -2258: {
				try {
					// 20 is KEYCODE_DPAD_DOWN.
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
				} catch (Exception e) {

				}
				break;
			}
			case -2257: {

				try {
					// In selection mode this selects from the start of the text to the cursor;
					// otherwise it puts the cursor at the very start.
					if (selectionMode) {
						selectionMode = true;
						String beforeCursorText = getCurrentInputConnection()
								.getTextBeforeCursor(
										Integer.MAX_VALUE, 0)
								.toString();

						if (beforeCursorText.length() > 0) {

							getCurrentInputConnection().setSelection(
									beforeCursorText.length(), 0);
						}
					} else {

						getCurrentInputConnection().setSelection(0, 0);
					}
					keyViewMap.clear();
				} catch (Exception e) {

				}

				break;
			}
			// Closes the edit pad and the other panels, rebuilds the letter keyboard with a
			// fade-in, resets the tracked shift state, then re-applies auto-capitalization for the
			// new position.
			case -2256: {

				try {
					selectionMode = false;

					getCurrentInputConnection().clearMetaKeyStates(5);

					animatedPanel.setVisibility(View.GONE);
					animatedPanel.removeAllViews();
					customTextOptionPad.setVisibility(View.GONE);
					customTextOptionPad.removeAllViews();
					languagePanel.setVisibility(View.GONE);
					keyboardView.setVisibility(View.VISIBLE);
					createKeyboard();
					keyboardView.setKeyboard(currentKeyboard);
					keyboardView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fadein));
					KeyboardSettings.keyboardReloadPending = false;
					flagX = false;
					if (KeyboardSettings.tracksShiftState()) {
						KeyboardSettings.shiftState = false;
					}

					EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
					int action = currentInputEditorInfo.imeOptions
							& (EditorInfo.IME_MASK_ACTION |
							EditorInfo.IME_FLAG_NO_ENTER_ACTION);
					boolean hasAction = action == EditorInfo.IME_ACTION_SEARCH
							|| action == EditorInfo.IME_ACTION_GO
							|| action == EditorInfo.IME_ACTION_DONE
							|| action == EditorInfo.IME_ACTION_NEXT
							|| action == EditorInfo.IME_ACTION_SEND;
					if (!hasAction) {
						// an empty field starts with a capital letter
						try {
							// charAt(0) throws on empty or null text, so the catch below is the
							// field-is-empty branch.
							getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
						} catch (Exception e) {
							if (KeyboardSettings.autoCapitalize && predictionOn) {
								oneShotShiftUsed = false;
								isShifted = true;
								int[] shiftCodes = new int[]{-1, -1, -1, -1, -1, -1, -1,
										-1, -1, -1, -1, -1};
								// Reuses the shift handler by simulating a shift key press.
								onKey(Keyboard.KEYCODE_SHIFT, shiftCodes);
							}
						}
					}
				} catch (Exception e) {

				}

				break;
			}
			case -2255: {
				try {

					CharSequence textBeforeCursor = ic.getTextBeforeCursor(
							Integer.MAX_VALUE, InputConnection.GET_TEXT_WITH_STYLES);

					CharSequence fieldText = ic.getExtractedText(new ExtractedTextRequest(), 0).text;

					// The extracted text is longer than the text before the cursor only when the
					// cursor is not at the end, so the right arrow (22) is sent only when it can
					// move.
					if (fieldText.toString().length() != textBeforeCursor.toString().length()) {
						sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
					}
				}
				catch (Exception e)
				{

				}

				break;
			}
			case -2254: {

				try {

					// Toggles selection mode. Entering it sends a KEYCODE_SHIFT_LEFT down event
					// (action 0, code 59) so later arrow keys extend a selection. Leaving it
					// clears the meta state again.
					if (!selectionMode) {
						selectionMode = true;
						getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
					} else if (selectionMode) {
						selectionMode = false;
						keyViewMap.clear();
						getCurrentInputConnection().clearMetaKeyStates(5);
					}
				} catch (Exception e) {

				}

				break;
			}
			case -2253: {
				try {

					CharSequence textBeforeCursor = ic.getTextBeforeCursor(
							Integer.MAX_VALUE, InputConnection.GET_TEXT_WITH_STYLES);
					// The left arrow (21) is sent only when there is text before the cursor.
					if (textBeforeCursor.toString().length() > 0) {

						sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
					}

				}
				catch (Exception e ){

				}

				break;
			}
			case -2252: {
				try {

					selectionMode = false;

					getCurrentInputConnection().clearMetaKeyStates(5);

					// Select-all followed by committing an empty string replaces the whole
					// content, clearing the field.
					ic.performContextMenuAction(android.R.id.selectAll);

					ic.commitText("", 1);
				}
				catch (Exception e){

				}

				break;
			}
			case -2251: {
				try {

					// 19 is KEYCODE_DPAD_UP.
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);

				}
				catch (Exception e){

				}

				break;
			}

			case -2250: {
				try {

					CharSequence text = ic.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR).text;

					// Selects the whole extracted text from position 0.
					ic.setSelection(0, text.length());

				}catch (Exception e){

				}

				break;
			}
			case -5000: {
				CustomKeyboardView keyboard = keyboardView;
				if (keyboard != null) {
					keyboard.dismissLangPopup();
				}
				keyPreviewAllowed = true;
				wordResetPending = false;

				// The first press swaps the keyboard for the emoji grid at category 0 and hides
				// the other panels. The next press only clears emojiGridShown, because the grid itself was
				// already removed at the top of onKey.
				if (!emojiGridShown) {
					// show the emoji grid in place of the keyboard
					emojiGridShown = true;
					emojiGridJustOpened = true;
					KeyboardSettings.keyHandled = true;
					if (menuBar.getVisibility() == View.GONE) {
						candidateLayout.setVisibility(View.GONE);
						menuBar.setVisibility(View.VISIBLE);
					}
					if (languagePanel.getVisibility() == View.VISIBLE) {
						languagePanel.setVisibility(View.GONE);
					}
					if (animatedPanel.getVisibility() == View.VISIBLE) {
						animatedPanel.setVisibility(View.GONE);
					}
					if (customTextOptionPad.getVisibility() == View.VISIBLE) {
						customTextOptionPad.removeAllViews();
						customTextOptionPad.setVisibility(View.GONE);
					}
					emojiTabBar.setVisibility(View.VISIBLE);
					KeyboardSettings.emojiCategory = 0;
					setupEmojiGrid();
					keyboardView.setVisibility(View.GONE);
					gridContainer.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in));
					gridContainer.addView(emojiGrid);
					return;
				}
				if (customTextOptionPad.getVisibility() == View.VISIBLE) {
					customTextOptionPad.removeAllViews();
					customTextOptionPad.setVisibility(View.GONE);
				}
				emojiGridShown = false;
				emojiGridJustOpened = false;
				keyboardView.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fadein));
				// Rebuilds the keyboard if settings changed while the grid was showing.
				if (KeyboardSettings.keyboardReloadPending) {
					KeyboardSettings.keyboardReloadPending = false;
					createKeyboard();
					keyboardView.setKeyboard(currentKeyboard);
				}
				return;
			}
			case -5242: {
				// When shift is a pending one-shot (oneShotShiftUsed false), it is marked consumed and,
				// with auto-capitalize, released through the shift handler before the upper-case
				// suffix is committed.
				if (isShifted) {
					if(!oneShotShiftUsed) {
						oneShotShiftUsed = true;
						if(KeyboardSettings.autoCapitalize)
							onKey(Keyboard.KEYCODE_SHIFT,new int[] {-1, -1, -1, -1, -1,-1,-1, -1, -1, -1 , -1 ,-1});
					}
					ic.commitText(".COM", 1);
				} else {
					ic.commitText(".com", 1);
				}
				break;
			}
			// oneShotShiftUsed false marks a one-shot shift that the next letter releases; true means
			// shift is off or locked.
			case Keyboard.KEYCODE_SHIFT: {
				KeyboardSettings.keyHandled = true;
				// Mode 0 cycles on shiftKeyLocked: the first press locks shift
				// (applyCapsLockLayout, capsLockOn), and the second restores the normal layout and
				// clears shift. Other modes simply flip isShifted, choosing applyShiftedLayout for
				// shifted and applyKeyboardLayout for unshifted.
				if (KeyboardSettings.shiftMode == 0) {
					if (KeyboardSettings.autoCapitalize) {
						if (isShifted) {
							applyShiftedLayout();
							oneShotShiftUsed = false;
						} else {
							applyKeyboardLayout();
							oneShotShiftUsed = true;
						}
						keyboardView.invalidateAllKeys();
					}
					if (!shiftKeyLocked) {
						shiftKeyLocked = true;
						applyCapsLockLayout();
						if (KeyboardSettings.tracksShiftState()) {
							KeyboardSettings.shiftState = true;
							keyboardView.setShifted(true);
						}
						isShifted = true;
						oneShotShiftUsed = true;
						capsLockOn = true;
					} else {
						shiftKeyLocked = false;
						applyKeyboardLayout();
						if (KeyboardSettings.tracksShiftState()) {
							KeyboardSettings.shiftState = false;
							keyboardView.setShifted(false);
						}
						isShifted = false;
						oneShotShiftUsed = true;
						capsLockOn = false;
						keyboardView.invalidate();
						keyboardView.invalidateAllKeys();
						return;
					}
				} else {
					capsLockOn = false;
					// In this mode a shift is always one-shot, so oneShotShiftUsed is set to the
					// opposite of isShifted.
					isShifted = !isShifted;
					if (isShifted) {
						applyShiftedLayout();
						oneShotShiftUsed = false;
					} else {
						applyKeyboardLayout();
						oneShotShiftUsed = true;
					}
					keyboardView.invalidateAllKeys();
					if (!KeyboardSettings.tracksShiftState()) {
						return;
					}
					if (isShifted) {
						oneShotShiftUsed = false;
						KeyboardSettings.shiftState = true;
					} else {
						KeyboardSettings.shiftState = false;
						oneShotShiftUsed = true;
					}
					keyboardView.setShifted(isShifted);
				}
				keyboardView.invalidate();
				return;
			}
			// Returns to the letter layout of the current language (mode 0) and re-applies caps
			// lock if capsLockOn is set. For language 1 with auto-capitalize, an upper-case letter
			// before the cursor makes it run the shift handler once more.
			case -2831: {

				KeyboardSettings.keyHandled = true;
				nonLetterLayout = false;
				this.currentKeyboard = 
						new LayoutKeyboard(this,
								this.keyboardIds[KeyboardSettings.layoutIndex], this.keyboardHeight, 0);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				try {
					if (this.capsLockOn) {
						this.applyCapsLockLayout();
						this.oneShotShiftUsed = true;
						this.isShifted = true;
					}
					// charAt(0) throws on an empty field. Only that path can reach
					// applyShiftedLayout below, and then only for language 1 without caps lock, so
					// an empty field starts with a one-shot shift.
					char c = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
					if (Character.isLetter(c) && Character.isUpperCase(c)) {
						if (!this.capsLockOn) {
							if (KeyboardSettings.layoutIndex == 1) {
								if (KeyboardSettings.autoCapitalize) {
									oneShotShiftUsed=false;
									isShifted = false;
									onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
								}
							}
						}

					}
					break;
				} catch (Exception exception) {
					if (this.capsLockOn) {
						break;
					}
					if (KeyboardSettings.layoutIndex != 1) break;
					this.isShifted = true;
					this.oneShotShiftUsed = false;
				}
				this.applyShiftedLayout();
				break;

			}
			case -2830: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = false;
				this.currentKeyboard = 
						new LayoutKeyboard(this,
								this.keyboardIds[KeyboardSettings.layoutIndex], this.keyboardHeight, 0);
				// Language 0 is shown unshifted. For language 1 the shift handler runs starting
				// from the isShifted value set here.
				if (KeyboardSettings.layoutIndex == 0) {
					this.isShifted = false;
					this.keyboardView.setShifted(this.isShifted);
				} else {
					if (KeyboardSettings.layoutIndex == 1 && KeyboardSettings.autoCapitalize){
						this.isShifted = false;
						int[] shiftCodes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
						this.onKey(Keyboard.KEYCODE_SHIFT, shiftCodes);
					}
					else {
						this.isShifted = true;
						int[] shiftCodes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
						this.onKey(Keyboard.KEYCODE_SHIFT, shiftCodes);
					}
					this.keyboardView.invalidateAllKeys();
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				try {
					if (this.capsLockOn) {
						this.applyCapsLockLayout();
						this.oneShotShiftUsed = true;
						this.isShifted = true;
					}
					char c = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
					if (Character.isLetter(c) && Character.isUpperCase(c)) {
						if (!this.capsLockOn) {
							if (KeyboardSettings.layoutIndex == 1) {
								if (KeyboardSettings.autoCapitalize) {
									oneShotShiftUsed=false;
									isShifted = true;
									onKey(Keyboard.KEYCODE_SHIFT, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
								}
							}
						}

					}

				} catch (Exception exception) {
				}
				break;
			}
			case -6002: {
				KeyboardSettings.keyHandled = true;
				nonLetterLayout = true;
				// Language 0 gets the Gujarati numeric layout and language 1 the plain one.
				if (KeyboardSettings.layoutIndex == 0) {
					this.currentKeyboard = new LayoutKeyboard(this,
									R.xml.numeric_gujarati_querty, this.keyboardHeight, 1);
				} else if (KeyboardSettings.layoutIndex == 1) {
					this.currentKeyboard = 
									new LayoutKeyboard
											(this, R.xml.numeric_querty, this.keyboardHeight, 1);
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			case -6003: {
				nonLetterLayout = true;
				KeyboardSettings.keyHandled = true;
				if (KeyboardSettings.layoutIndex == 0) {
					this.currentKeyboard = new LayoutKeyboard(this,
									R.xml.numeric_gujarati_querty, this.keyboardHeight, 1);
				} else if (KeyboardSettings.layoutIndex == 1) {
					this.currentKeyboard = 
									new LayoutKeyboard
											(this, R.xml.numeric_querty, this.keyboardHeight, 1);
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			// Swallowed, so it is never committed as the character 'B' (66) by the default branch.
			case 66: {
				return;
			}
			case Keyboard.KEYCODE_DONE: {
				KeyboardSettings.keyHandled = true;

				if(menuBar.getVisibility() == View.GONE) {
					candidateLayout.setVisibility(View.GONE);
					menuBar.setVisibility(View.VISIBLE);
				}

				// IME_FLAG_NO_ENTER_ACTION is kept in the mask, so a field that sets it never
				// equals any action constant and gets a plain Enter from the default branch.
				EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
				int action = currentInputEditorInfo.imeOptions
						& (EditorInfo.IME_MASK_ACTION |
						EditorInfo.IME_FLAG_NO_ENTER_ACTION);
				switch (action) {
				case EditorInfo.IME_ACTION_GO:
					// With the search option on, the Go action opens a browser search for the
					// whole field text, URL-encoded. Any open SearchGoogleActivity is finished
					// first.
					if(KeyboardSettings.googleSearchEnabled)
					{
						if(SearchGoogleActivity.instance != null)
						{
							SearchGoogleActivity.instance.finish();
						}
						String url = "https://www.google.co.in"+"/search?hl=en&ie=ISO-8859-1&q=";
						String query = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(),0).text.toString();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url + Uri.encode(query)));
						startActivity(intent);
					}
					else ic.performEditorAction(EditorInfo.IME_ACTION_GO);
					return;
				case EditorInfo.IME_ACTION_NEXT:
					ic.performEditorAction(EditorInfo.IME_ACTION_NEXT);
					return;
				case EditorInfo.IME_ACTION_SEARCH:
					ic.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
					return;
				case EditorInfo.IME_ACTION_DONE:
					ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
					return;
				case EditorInfo.IME_ACTION_SEND:
					ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
					return;
				default:
					ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
					ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
					// After a newline, auto-capitalize arms a one-shot shift unless caps lock is
					// on.
					if (capsLockOn || !KeyboardSettings.autoCapitalize) {
						return;
					}
					oneShotShiftUsed = false;
					isShifted = true;
					this.trackedWord = "";
					KeyboardSettings.shiftState = true;
					this.applyShiftedLayout();
					return;
				}
			}
			case Keyboard.KEYCODE_DELETE: {
				candidateLayout.setVisibility(View.GONE);
				if (menuBar.getVisibility() == View.GONE) {
					menuBar.setVisibility(View.VISIBLE);
				}
				// Deleting right after a suggestion was picked removes the suggestion plus one
				// more character before it: for "hello" that is 6 characters. currentText is
				// shortened by the suggestion length and the list is filtered again.
				if (swipeWordCommitted) {
					swipeWordCommitted = false;
					getCurrentInputConnection().deleteSurroundingText(lastSuggestion.length() + 1, 0);
					Log.d("tmpString", "tmpstting + " +currentText);
					if(this.suggestionAdapter != null && containerFrame.getVisibility() == View.VISIBLE &&  currentText.length() > 0 ){
						suggestionList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

						currentText = currentText.substring(0, currentText.length() - lastSuggestion.length());

						suggestionAdapter.getFilter().filter(getCurrentSentence());
					}

					// If the field is now empty, the suggestion filter restarts from an empty
					// string.
					if ((ic.getTextBeforeCursor(Integer.MAX_VALUE, InputConnection.GET_TEXT_WITH_STYLES).toString().length() == 0) && currentText.length() > 0  ) {

						if(this.suggestionAdapter != null ){
							currentText = "";
							suggestionAdapter.getFilter().filter(currentText);
						}

					}

					candidateStrip.setAdapter(new ArrayAdapter(getApplicationContext(),android.R.layout.simple_list_item_1));
					return;

				}

				KeyboardSettings.keyHandled = true;

				CharSequence fieldText = null;
				// If extracted text cannot be read, the catch deletes one character, or a
				// surrogate pair, straight from the text before the cursor.
				try {
					fieldText = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
				}
				catch (Exception e){
					try {
						char c =  getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
						if (Character.isLetter(c)) {
							Log.d("main","isLetter");
						}
						else if (Character.isISOControl(c)) {
							Log.d("main","isIsoCHar");
						}
						else if (Character.isDigit(c)) {
							Log.d("main","isDigit");
						}else if (Character.isHighSurrogate(c)) {
							Log.d("main","isHigh Surrigate");
						} else if (Character.isDefined(c)) {
							// a low surrogate after a high one: delete the whole pair
							Log.d("main","isDefined");
							if (Character.isHighSurrogate(getCurrentInputConnection().getTextBeforeCursor(2, 0).charAt(0))) {
								Log.d("main","isEmoji");
								getCurrentInputConnection().deleteSurroundingText(2, 0);
								return;
							}

						}
						getCurrentInputConnection().deleteSurroundingText(1, 0);
						return;
					} catch (Exception ignored) {
					}
				}
				try {

					if(fieldText.toString().length() >= 1) {

						// c is read before deleting, so it is the character being removed.
						char c = ic.getTextBeforeCursor(1, 0).charAt(0);

						// On the first such delete, the text before the cursor is copied into
						// undoText.
						if(!undoTextCaptured) {
							undoHoldsWholeText = true;

							undoText = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).toString();
 							undoTextCaptured = true;

						}

						if(this.suggestionAdapter != null && containerFrame.getVisibility() == View.VISIBLE &&  currentText.length() > 0 ){
							suggestionList.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);

							// Drops the last typed character from the suggestion filter text.
							currentText = currentText.substring(0, currentText.length() - 1);
							suggestionAdapter.getFilter().filter(getCurrentSentence());
						}

						if (Character.isLetter(c)) {
							Log.d("main", "isLetter");
						} else if (Character.isISOControl(c)) {
							Log.d("main", "isIsoCHar");
						} else if (Character.isDigit(c)) {
							Log.d("main", "isDigit");
						} else if (Character.isHighSurrogate(c)) {
							Log.d("main", "isHigh Surrigate");
						} else if (Character.isDefined(c)) {
							// a low surrogate after a high one: delete the whole pair
							Log.d("main", "isDefined");
							if (Character.isHighSurrogate(ic.getTextBeforeCursor(2, 0).charAt(0))) {
								Log.d("main", "isEmoji");
								ic.deleteSurroundingText(2, 0);
								return;
							}

						}

						ic.deleteSurroundingText(1, 0);

						// After a single-character delete in a plain field, with neither caps lock
						// nor a non-letter layout active, updateShiftState re-decides
						// auto-capitalization from the remaining text and the deleted character.
						EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
						int action = currentInputEditorInfo.imeOptions
								& (EditorInfo.IME_MASK_ACTION |
								EditorInfo.IME_FLAG_NO_ENTER_ACTION);
						boolean skipAutoCaps = action == EditorInfo.IME_ACTION_SEARCH
								|| action == EditorInfo.IME_ACTION_GO
								|| action == EditorInfo.IME_ACTION_DONE
								|| action == EditorInfo.IME_ACTION_NEXT
								|| action == EditorInfo.IME_ACTION_SEND || capsLockOn || nonLetterLayout;
						if (!skipAutoCaps && KeyboardSettings.autoCapitalize) {
							String text = ic.getExtractedText(new ExtractedTextRequest(), 0).text.toString();
							updateShiftState(text,c);
						}
						return;
					}

					// An empty field resets the suggestion filter instead of deleting.
					currentText = "";
					suggestionAdapter.getFilter().filter(currentText);
					return;
				} catch (Exception e) {
					KeyboardSettings.skipNextKey = false;
					Log.d("main","Exception deleting no char " + e);
				}
				// fall back to a plain backspace key event
				try {
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				} catch (Exception e) {
				}
				return;
			}
			default: {

				if (wordResetPending) {
					currentText=new String("");
					wordResetPending = false;
				}

				if (primaryCode == -97886) {
					return;
				}

				// The key code is used directly as one UTF-16 character.
				char code = (char) primaryCode;

				if (KeyboardSettings.layoutIndex == 1
						&& KeyboardSettings.phoneticTypingEnabled) {
					// Only a space with transliterationCount at 0 triggers a transliteration, and any other
					// key resets transliterationCount to 0. So with two spaces in a row, the second resets the
					// counter and is committed as a plain space.
					if (transliterationCount == 0 && primaryCode == 32) {
						NetworkChecker checker = NetworkChecker
								.getInstance(getApplicationContext());
						if (!checker.isOnline(getApplicationContext())) {

							// Counting from 0, the offline spaces that find offlineSpaceCount at 2, 6, 12
							// and 18 show the toast; every one counts up, and 18 starts again at 0.
							if (offlineSpaceCount == 2 || offlineSpaceCount == 6
									|| offlineSpaceCount == 12
									|| offlineSpaceCount == 18) {
								Toast.makeText(getApplicationContext(),
										"Please Connect To internet! for Phonetic Language",
										Toast.LENGTH_SHORT).show();
								if (offlineSpaceCount == 18) {
									offlineSpaceCount = 0;
								} else {
									offlineSpaceCount++;
								}
							} else {
								offlineSpaceCount++;
							}

						} else {

							phoneticWord = "";
							replyStrings.clear();
							phoneticSourceText = "" + ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
							// The word is the text after the last space; with no space,
							// lastIndexOf gives -1 and start 0 takes all of it. For "kem cho" it
							// is "cho", and four characters " cho" are deleted. The space key
							// itself is then committed by the code below before the reply arrives.
							int index = phoneticSourceText.lastIndexOf(" ");
							int start =  index + 1 ;
							phoneticWord = phoneticSourceText.substring(start);
							ic.deleteSurroundingText(
									phoneticWord.length() + 1, 0);

							new AsyncTask<Void, Void, Void>() {
								// Each request keeps its own word and reply, filled on the background
								// thread and read in onPostExecute, so a word sent before this reply
								// arrives changes neither.
								String phoneticWord = KeyboardService.this.phoneticWord;
								StringBuilder replyBuffer = null;

								@Override
								protected void onPreExecute() {

								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										downloadConnection = null;
										replyBuffer = null; // a failed request must not commit the last reply again
										final URL url = new URL(
												inputToolsHost + "/inputtools/request");
										// The request body names the word and the
										// English-to-Gujarati transliteration, and the whole reply
										// is read character by character into replyBuffer.
										requestBody = "text=" + URLEncoder.encode(phoneticWord, "UTF-8")
												+ "&ime=transliteration_en_gu";
										downloadConnection = (HttpURLConnection) url
												.openConnection();
										downloadConnection.setRequestMethod("GET");
										downloadConnection.setConnectTimeout(5000);
										downloadConnection.setReadTimeout(5000);
										downloadConnection.setDoOutput(true);
										downloadConnection.getOutputStream().write(
												requestBody.getBytes("UTF8"));
										BufferedReader in = new BufferedReader(
												new InputStreamReader(
														downloadConnection
																.getInputStream(),
														"UTF-8"));
										replyBuffer = new StringBuilder();
										int ch;
										while ((ch = in.read()) != -1) {
											replyBuffer.append((char) ch);
										}
									} catch (Exception e) {

									} finally {
										if (downloadConnection != null) {
											downloadConnection.disconnect();
										}
									}
									return null;
								}

								@Override
								protected void onProgressUpdate(Void... values) {

								}

								@Override
								protected void onPostExecute(Void result) {

									// A failed request leaves replyBuffer unset, and string
									// concatenation turns null into the text "null".
									String reply = "" + replyBuffer;
									String regex = "\"([^\"]*)\"";
									Matcher m = Pattern.compile(regex).matcher(
											reply);
									while (m.find()) {
										replyStrings.add(m.group(1));
									}

									try {
										// The third quoted string of the reply is taken as the
										// result. With fewer than three, the exception path
										// commits the original word and a space instead.
										KeyboardSettings.transliteratedWord = replyStrings.get(2);
										// A result starting with a backslash and 'n' is committed
										// as a real newline followed by the rest of the word.
										if (KeyboardSettings.transliteratedWord.startsWith("\\n")) {
											String rest = KeyboardSettings.transliteratedWord
													.substring(2);
											ic.commitText("\n" + rest + " ", 1);
										} else {
											ic.commitText(""
													+ KeyboardSettings.transliteratedWord + " ", 1);
										}

										phoneticWord = "";
										replyStrings.clear();

									} catch (Exception e) {
										ic.commitText(phoneticWord + " ", 1);
										phoneticWord = "";
										replyStrings.clear();
									}

								}
							}.execute();

							transliterationCount++;

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

								}
							}, 500);

						}
					} else {
						transliterationCount = 0;
					}
				}

				// An upper-cased letter is committed, and then a pending one-shot shift is marked
				// consumed. Its release is posted after 0 ms, or after 10 ms in shift mode 1
				// without caps lock, so it runs once the current key is done.
				if (Character.isLetter(code) && isShifted) {
					code = Character.toUpperCase(code);
					if (!KeyboardSettings.commitBlocked) {
						ic.commitText(String.valueOf(code), 1);
						keyboardView.swiping = false;
						if (!oneShotShiftUsed) {
							int time = 0;
							if (KeyboardSettings.shiftMode == 1 && !capsLockOn) {
								time = 10;
							}
							oneShotShiftUsed = true;
							(new Handler()).postDelayed(new Runnable() {

								@Override
								public void run() {
									// The release happens only for language 1, with or without
									// auto-capitalize, either by resetting the tracked shift state
									// directly or by simulating a shift press.
									if (KeyboardSettings.layoutIndex == 1) {
										if (KeyboardSettings.tracksShiftState()) {
											applyKeyboardLayout();
											isShifted = false;
											KeyboardSettings.shiftState = false;
											keyboardView.setShifted(false);
											keyboardView.invalidate();
											return;
										}
										int[] shiftCodes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
										onKey(Keyboard.KEYCODE_SHIFT, shiftCodes);
									}
								}
							}, time);
						}
					}
					if (KeyboardSettings.suggestionsEnabled && predictionOn) {
						updateSuggestions(primaryCode, ic);
					}
					if (this.suggestionAdapter != null && containerFrame.getVisibility() == View.VISIBLE && !KeyboardSettings.commitBlocked ) {

						Log.d("word","default key: " +currentText + " code: " +code);
						currentText = currentText + code;

						suggestionAdapter.getFilter().filter(""+getCurrentSentence());
					}
					// This return skips the period and lower-case rules below for shifted letters.
					return;
				} else if (!KeyboardSettings.commitBlocked) {
					ic.commitText(String.valueOf(code), 1);
					keyboardView.swiping = false;
					if (this.suggestionAdapter != null && containerFrame.getVisibility() == View.VISIBLE) {
						currentText = currentText + code;
						suggestionAdapter.getFilter().filter(""+getCurrentSentence());

					} else {
						// With the suggestion panel hidden, currentText is emptied so filtering
						// starts fresh when the panel returns.
						currentText = "";
					}
				}
				// 46 is '.', so a period arms a one-shot shift for the next sentence when
				// auto-capitalize is on and the layout tracks shift (English).
				if (primaryCode == 46 && KeyboardSettings.autoCapitalize && predictionOn && KeyboardSettings.tracksShiftState()) {

					isShifted = true;
					KeyboardSettings.shiftState = true;
					oneShotShiftUsed = false;
					applyShiftedLayout();
				}
				if (KeyboardSettings.suggestionsEnabled && predictionOn) {
					updateSuggestions(primaryCode, ic);

				}
				// Any lower-case ASCII letter from 'a' (97) to 'z' (122) clears the one-shot shift
				// marker.
				if (primaryCode >= 97 && primaryCode <= 122) {
					oneShotShiftUsed = true;
				}
			}
			}
		}

	}

	/**Whether voice input is available.*/
	boolean voiceInputAvailable;

	/**Set for fields that get the English layout (e-mail).*/
	boolean englishLayoutActive;

	/**
	 * Set together with englishLayoutActive for e-mail fields when layout index 1 is chosen, and
	 * cleared on every onStartInputView.
	 */
	boolean englishWasSelected;

	/**One time loader.*/
	boolean inputViewCreated;

	/**
	 * Rebuilt on each prediction: it maps each follower word to its count after the context word,
	 * leaves out the "-s-" token, and is then ranked by SuggestionRanker.sortByCount.
	 */
	private Map<String, Integer> wordCounts;

	/**
	 * Replaced with a new instance on every onStartInputView and filled by DictionaryLoadTask off
	 * the UI thread.
	 */
	SuggestionDictionary dictionary;

	/**Keyboard width.*/
	int keyboardWidth;

	/**Keyboard view.*/
	private CustomKeyboardView keyboardView;

	/**Area behind the keys that carries the background colour or picture.*/
	private RelativeLayout keyboardArea;

	/**
	 * When non-null and the container is visible, it is filtered with the current sentence after a
	 * swipe commit.
	 */
	FilterableLanguageAdapter suggestionAdapter;

	ImageButton candidateLeftButton;

	/**
	 * Every suggestion task replaces this adapter; the onPreExecute steps blank it first.
	 */
	HorizontalListView candidateStrip;

	ImageButton candidateCenterButton;

	ImageButton candidateRightButton;

	View overlayView;

	NinePatchDrawable keyBackgroundNormal;

	/**List of alternate back grounds.*/
	private int[] altBackgrounds;

	boolean shouldBeRemoved;

	/**
	 * Looks up completions for trackedWord off the UI thread and shows them in the strip.
	 * onPreExecute blanks the strip, doInBackground fills candidateWords from
	 * KeyboardSettings.findWords, and onPostExecute removes duplicates, sorts the list and adds either
	 * corrections or the quoted typed word.
	 */
	class SuggestionsUpdateTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// With an empty word no lookup runs and candidateWords keeps its old value;
			// onPostExecute then shows a blank strip.
			if (!trackedWord.equals("")) {

				candidateWords = KeyboardSettings.findWords(trackedWord);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (!trackedWord.equals("")) {

					if (candidateWords.size() >= 1) {
						try {
							// The lowercase typed word is already a candidate. Passing the list
							// through a HashSet removes duplicates but loses their order, so the
							// list is sorted by length again: ["tree","to","the","to"] becomes
							// ["to","the","tree"].
							if (candidateWords.contains(trackedWord
									.toLowerCase())) {
								HashSet<String> unique = new HashSet<String>();
								unique.addAll(candidateWords);
								candidateWords.clear();
								candidateWords.addAll(unique);

								Collections.sort(candidateWords,
										new StringLengthComparator());

								// With caps lock on, each CorrectionTable word found in the list
								// gets its paired correction inserted right after it, unless that
								// correction is already present. indexOf is called afresh for
								// every key, so earlier insertions do not throw the positions off.
								if (KeyboardSettings.shiftState) {
									for (int i = 0; i < CorrectionTable.words
											.size(); i++) {
										String key = CorrectionTable.words.get(i);
										if (candidateWords.contains(key)) {
											int keyIndex = candidateWords
													.indexOf(key);
											if (!candidateWords
													.contains(CorrectionTable.corrections
															.get(i))) {
												candidateWords.add(keyIndex + 1,
														CorrectionTable.corrections.get(i));
											}
										}
									}
								}
							} else {
								// The typed word is not a candidate. After the same dedupe and
								// sort, it is put first in quotes, so "abc" is shown as "\"abc\""
								// at index 0.
								HashSet<String> unique = new HashSet<String>();
								unique.addAll(candidateWords);
								candidateWords.clear();
								candidateWords.addAll(unique);

								Collections.sort(candidateWords,
										new StringLengthComparator());

								candidateWords.add(0, "\"" + trackedWord
										+ "\"");
								candidateStrip
										.setAdapter(KeyboardSettings
												.createSuggestionAdapter(getApplicationContext(), candidateWords,
														themeNumber, candidateStrip.getWidth()));
							}
						} catch (Exception ex) {
							// Any failure drops the list, so the adapter update below is skipped.
							candidateWords = null;
						}
						if (candidateWords != null) {
							candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
									getApplicationContext(), candidateWords,
									themeNumber, candidateStrip.getWidth()));
						}
					} else if (candidateWords.size() <= 0) {
						// No matches: the strip offers the typed word followed by a "Touch to add"
						// entry.
						candidateWords = null;
						candidateWords = new ArrayList<String>();
						candidateWords.add(trackedWord);
						candidateWords.add("Touch to add");
						candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
								getApplicationContext(), candidateWords,
								themeNumber, candidateStrip.getWidth()));
					}

				} else {

					// A single empty string keeps the strip blank while it still has an adapter.
					ArrayList<String> blank = new ArrayList<String>();
					blank.add("");
					candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
							getApplicationContext(), blank, themeNumber,
							candidateStrip.getWidth()));
				}
			} catch (Exception ex) {
				// Any failure, for example candidateWords still being null, clears the word and
				// shows the empty bar in place of the suggestions.
				trackedWord = "";
				candidateLayout.setVisibility(View.GONE);
				menuBar.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			ArrayList<String> blank = new ArrayList<String>();
			blank.add("");
			candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
					getApplicationContext(), blank, themeNumber, candidateStrip.getWidth()));
			super.onPreExecute();
		}
	}

	/**
	 * Predicts next-word candidates from the dictionary's pair counts for the last typed word.
	 * Results go into candidateWords, and onPostExecute shows them or falls back to the empty bar.
	 */
	class WordPredictionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String nxtPredicted = "";
			try {
				if (!trackedWord.equals("")) {

					trackedWord = trackedWord.trim();
					trackedWord = trackedWord + " ";

					trackedWord = trackedWord + " | ";

					// "<s>" markers are rewritten to match the "-s-" token that is tested and left
					// out below.
					trackedWord = trackedWord.replaceAll("<s>", "-s-");

					String sentenceWords[] = trackedWord.split(" ");
					String currentWord = "";
					String previousWord = sentenceWords[sentenceWords.length - 2];
					if (sentenceWords.length >= 3) {
						currentWord = sentenceWords[sentenceWords.length - 3];
						HashSet<String> followers = dictionary.getFollowers(currentWord);
						ArrayList<String> words = new ArrayList<String>();

						// An unknown word has no followers, so candidateWords is left as it was.
						if (followers != null) {
							// words and counts come from iterating the same unchanged HashSet, so
							// their orders agree and counts.get(i) belongs to words.get(i).
							ArrayList<Integer> counts = new ArrayList<Integer>();
							Iterator<String> iterator = followers.iterator();
							words.addAll(followers);
							wordCounts = new HashMap<String, Integer>();
							while (iterator.hasNext()) {
								String follower = iterator.next();
								counts.add(dictionary.getCount(currentWord,
										follower));
								if (!follower.equals("-s-")) {
									wordCounts.put(follower,
											dictionary.getCount(
													currentWord, follower));
								}
							}
							String predicted = SuggestionRanker
									.bestMatch(previousWord, words,
											counts);
							// The candidate list is replaced by the follower words in the order
							// sortByCount returns.
							candidateWords = SuggestionRanker
									.sortByCount(wordCounts);
							nxtPredicted = predicted;
							// The best match is kept only if it lies within distance 1 of
							// previousWord; otherwise the prediction is "".
							if (SuggestionRanker.distance(
									previousWord, predicted) > 1) {
								nxtPredicted = "";
							}
						}
					}

					if (sentenceWords.length >= 3) {
						if (sentenceWords[sentenceWords.length - 3]
								.compareTo("-s-") == 0) {

							String capitalized = nxtPredicted.substring(0, 1)
									.toUpperCase()
									+ nxtPredicted.substring(1);
						}
					}
				}
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (!trackedWord.equals("")) {

					if (candidateWords.size() >= 1) {
						if (candidateWords != null) {
							try {
								// The match here also accepts the lowercase key. If only the
								// lowercase form is present, indexOf(key) returns -1, so the
								// correction is inserted at index 0.
								if (keyboardView.isCapsLayout()) {
									for (int i = 0; i < CorrectionTable.words
											.size(); i++) {
										String key = CorrectionTable.words.get(i);
										if (candidateWords.contains(key)
												|| candidateWords
														.contains(key
																.toLowerCase())) {
											int keyIndex = candidateWords
													.indexOf(key);

											if (!candidateWords
													.contains(CorrectionTable.corrections
															.get(i))) {
												candidateWords.add(keyIndex + 1,
														CorrectionTable.corrections.get(i));
											}
										}
									}
								}
							} catch (Exception ex) {
							}

							candidateStrip
									.setAdapter(KeyboardSettings
											.createSuggestionAdapter(getApplicationContext(), candidateWords,
													themeNumber, candidateStrip.getWidth()));

						}

					} else {

							// An empty prediction list switches to the empty bar and clears the
							// word.
							trackedWord = "";
							candidateLayout.setVisibility(View.GONE);
							menuBar.setVisibility(View.VISIBLE);

					}

				} else {
					trackedWord = "";
					candidateLayout.setVisibility(View.GONE);
					menuBar.setVisibility(View.VISIBLE);
				}

			} catch (Exception ex) {
				// A null candidateWords throws at the size check and ends up here.
				trackedWord = "";
				candidateLayout.setVisibility(View.GONE);
				menuBar.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			ArrayList<String> blank = new ArrayList<String>();
			blank.add("");
			candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
					getApplicationContext(), blank, themeNumber, candidateStrip.getWidth()));
			super.onPreExecute();
		}

	}

	/**
	 * The key code stored here is read by the swipe task in onRelease as the first character of the
	 * gesture.
	 */
	@Override
	public void onPress(int primaryCode) {
		KeyboardSettings.currentKeyCode = primaryCode;
		keyboardView.dismissLangPopup();

		// Preview popups on the view are always turned off; when the preview setting and keyPreviewAllowed
		// are both on, the view handles the code itself.
		if (KeyboardSettings.previewEnabled && keyPreviewAllowed) {
			keyboardView.setPreviewEnabled(false);
			keyboardView.showKeyPreview(primaryCode);
		} else {
			keyboardView.setPreviewEnabled(false);
		}
		if (KeyboardSettings.soundEnabled) {
			playKeySound(primaryCode);
		}
		if (KeyboardSettings.vibrationEnabled) {
			performVibrate();
		}
	}

	/**
	 * Hides the language suggestion list and shows emptyView, but only if the adapter exists and
	 * the container is visible.
	 */
	public void showCandidateView() {
		if (suggestionAdapter != null) {
			if (containerFrame.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
				suggestionList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Acts only when a one-finger swipe ends on a non-English layout. It starts a task that
	 * matches the trace against swipe words, commits the best word and fills the strip.
	 */
	@Override
	public void onRelease(int primaryCode) {

		if (!englishLayoutActive) {
			if (keyboardView.pointerCount == 1) {
				if (keyboardView.swiping) {
					// Looks up the words for the finished swipe and commits the best one.
					AsyncTask<Void, Void, String> swipeTask = new AsyncTask<Void, Void, String>() {

						SuggestionEngine engine;

						@Override
						protected String doInBackground(Void... params) {
							// The int key codes are cast to char, giving the gesture's first
							// and last letters as one-character strings.
							String lastLetter = String.valueOf((char) KeyboardSettings.lastTracedKeyCode);
							String firstLetter = String.valueOf((char) KeyboardSettings.currentKeyCode);

							// Only a pending swipe is matched; otherwise "" is returned and
							// nothing is committed.
							if (KeyboardSettings.swipeSuggestionPending) {
								predictionOn=true;
								ArrayList<String> swipeWords = KeyboardSettings.getSwipeWords(firstLetter, lastLetter);

								String[] swipeWordArray = new String[swipeWords.size()];

								swipeWordArray = swipeWords.toArray(swipeWordArray);
								if (swipeWordArray.length > 0) {
									// The engine is built from the candidate words and given the
									// trace length and its lowercase characters; its own candidate
									// list also becomes candidateWords.
									engine = new SuggestionEngine(swipeWordArray);

									trackedWord = engine
											.suggest(
													swipeWords,
													KeyboardSettings.swipeTrace.length(),
													KeyboardSettings.swipeTrace.toString().toLowerCase().toCharArray());
									candidateWords = engine.getCandidates();
									return trackedWord;
								}

							}
							return "";
						}

						@Override
						protected void onPostExecute(String result) {
							try {

								if (KeyboardSettings.swipeSuggestionPending) {

									candidateLayout.setVisibility(View.VISIBLE);
									candidateStrip.setVisibility(View.VISIBLE);
									menuBar.setVisibility(View.GONE);

									if (result.length() > 0) {

										if (KeyboardSettings.suggestionsEnabled) {
											candidateLayout
													.setVisibility(View.VISIBLE);
											menuBar
													.setVisibility(View.GONE);
										}
										Log.d("word", "tmpstring before"
												+ currentText
												+ "suggested word: " + result);

										if (suggestionAdapter != null) {
											if (containerFrame.getVisibility() == View.VISIBLE) {
												// The result is added to currentText with a leading
												// space, and the language list is filtered by the
												// trimmed current sentence.
												currentText = currentText + " "
														+ result.trim();
												if (currentText.length() > 0)
													suggestionAdapter
															.getFilter()
															.filter(getCurrentSentence()
																	.trim());
											}
										}

										// A space is put before the word unless the field is empty
										// before the cursor. After "hi", the result "there" is
										// committed as " there"; in an empty field it is committed
										// as "there".
										if (getCurrentInputConnection()
												.getTextBeforeCursor(
														Integer.MAX_VALUE, 0)
												.length() != 0) {
											getCurrentInputConnection()
													.commitText(" " + result,
															1);
										} else {
											getCurrentInputConnection()
													.commitText(result, 1);
										}

									}
									// This runs even for an empty result, so lastSuggestion can be
									// "".
									swipeWordCommitted = true;
									lastSuggestion = result;
									// When no swipe words were found, engine is null, so this line
									// throws and the catch below clears the pending flag and shows
									// the empty bar.
									ArrayList<String> engineCandidates = engine.getCandidates();
									Iterator<String> iterator = engineCandidates.iterator();
									while (iterator.hasNext()) {
										String candidate = iterator.next();
										Log.d("word", "st: " + candidate);
									}

									if (engine != null && engineCandidates != null) {

										try {
											// Same dedupe and caps-layout correction insertion as
											// the prediction task, applied to the engine's
											// candidates.
											HashSet<String> unique = new HashSet<String>();
											unique.addAll(engineCandidates);
											engineCandidates.clear();
											engineCandidates.addAll(unique);
											if (keyboardView.isCapsLayout()) {
												for (int i = 0; i < CorrectionTable.words.size(); i++) {
													String key = CorrectionTable.words
															.get(i);
													if (engineCandidates.contains(key)
															|| engineCandidates.contains(key
																	.toLowerCase())) {
														int keyIndex = engineCandidates
																.indexOf(key);

														if (!engineCandidates.contains(CorrectionTable.corrections
																.get(i))) {
															engineCandidates.add(keyIndex + 1,
																	CorrectionTable.corrections
																			.get(i));
														}
													}
												}
											}
										} catch (Exception ex) {
										}

										candidateStrip.setAdapter(KeyboardSettings.createSuggestionAdapter(
												KeyboardService.this, engineCandidates, themeNumber, candidateStrip
														.getWidth()));
									}
									// Clearing the flag keeps a later release from handling the
									// same swipe again.
									KeyboardSettings.swipeSuggestionPending = false;
								} else {
									swipeWordCommitted = false;
								}
							} catch (Exception ex) {
								KeyboardSettings.swipeSuggestionPending = false;
								swipeWordCommitted = false;
								trackedWord = "";
								candidateLayout.setVisibility(View.GONE);
								menuBar.setVisibility(View.VISIBLE);
							}
						}

						@Override
						protected void onPreExecute() {
							if (KeyboardSettings.swipeSuggestionPending) {
								candidateLayout.setVisibility(View.VISIBLE);
								candidateStrip.setVisibility(View.VISIBLE);
								// An empty ArrayAdapter blanks the strip while the match runs.
								candidateStrip
										.setAdapter(new ArrayAdapter<String>(
												getApplicationContext(),
												android.R.layout.simple_list_item_1));
							}
							super.onPreExecute();
						}
					};

					// The thread pool lets this task run alongside other AsyncTasks, in place of
					// the shared serial executor used by execute.
					if (KeyboardSettings.useApply) {
						swipeTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[0]);
					} else {
						swipeTask.execute(new Void[0]);
					}
				}
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// The English-layout flags are reset for each new field and set again below only for
		// e-mail fields.
		englishLayoutActive = false;
		englishWasSelected = false;

		if (handwritingRecognizer != null) {
			handwritingRecognizer.reset();
		}

		// Shake detection starts with every input view and is stopped on the next key-up or when
		// the input view finishes.
		if (ShakeDetector.isAvailable(this)) 
		{
			ShakeDetector.start(this);
		}

		if (!inputViewCreated) {
			setInputView(onCreateInputView());
			inputViewCreated = false;
		}

		int variation = attribute.inputType
				& InputType.TYPE_MASK_VARIATION;

		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {

		case InputType.TYPE_CLASS_TEXT:

			// Voice input is turned off for every text field here; nothing in this method turns it
			// back on.
			voiceInputAvailable = false;
			if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				predictionOn = false;
				voiceInputAvailable = false;
			}
			// For e-mail fields with layout index 1, an English layout in mode 1 is loaded, and
			// englishLayoutActive makes onRelease skip swipe handling.
			if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
				if (KeyboardSettings.layoutIndex == 1) {
					englishLayoutActive = true;
					englishWasSelected = true;
					currentKeyboard = new LayoutKeyboard(getApplicationContext(),
							EmojiData.keyboardLayouts[KeyboardSettings.layoutIndex], keyboardHeight, 1);
					keyboardView.setKeyboard(currentKeyboard);
				}
				predictionOn = false;

			} else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
				predictionOn = false;
				englishLayoutActive = false;
			} else if (variation != InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
					&& variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
				englishLayoutActive = false;
				predictionOn = false;
			}

			if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
				predictionOn = false;
				englishLayoutActive = false;
			}
			int autoCorrect = attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				predictionOn = false;
				englishLayoutActive = false;
				isFullscreenMode();
			}

			// The option is checked both with the package-qualified name "noMicrophoneKey" and
			// with the bare "nm".
			if (KeyboardSettings.hasImeOption(getApplicationContext()
					.getPackageName(), "noMicrophoneKey", attribute)
					|| KeyboardSettings.hasImeOption(null, "nm", attribute)) {
				voiceInputAvailable = false;
			}

			break;

		// Number, phone and date-time fields all load the numpass_querty layout in mode 0.
		case InputType.TYPE_CLASS_NUMBER:

			predictionOn = false;
			voiceInputAvailable = false;
			currentKeyboard = new LayoutKeyboard(getApplicationContext(),
					R.xml.numpass_querty, keyboardHeight,0);
			keyboardView.setKeyboard(currentKeyboard);
			break;
		case InputType.TYPE_CLASS_PHONE:
			englishLayoutActive = false;

			voiceInputAvailable = false;

			currentKeyboard = new LayoutKeyboard(getApplicationContext(),
					R.xml.numpass_querty, keyboardHeight,0);
			keyboardView.setKeyboard(currentKeyboard);

			break;

		case InputType.TYPE_CLASS_DATETIME:

			currentKeyboard = new LayoutKeyboard(getApplicationContext(),
					R.xml.numpass_querty, keyboardHeight,0);
			keyboardView.setKeyboard(currentKeyboard);
			voiceInputAvailable = false;

			break;
		}

		// With caps lock on, any pending one-shot shift is dropped.
		if (KeyboardSettings.shiftState)
		{
			KeyboardSettings.shiftPending = false;
		}

		// The action bits are masked out of imeOptions; fields whose action is go, search, send,
		// next or done never get the automatic shift below.
		int imeOptionsAction = (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION) & getCurrentInputEditorInfo().imeOptions;
		if (imeOptionsAction != EditorInfo.IME_ACTION_GO
				&& imeOptionsAction != EditorInfo.IME_ACTION_SEARCH
				&& imeOptionsAction != EditorInfo.IME_ACTION_SEND
				&& imeOptionsAction != EditorInfo.IME_ACTION_NEXT
				&& imeOptionsAction != EditorInfo.IME_ACTION_DONE) {
			// charAt(0) throws when nothing comes before the cursor, and the catch takes that as
			// the signal for an empty field.
			try {
				getCurrentInputConnection()
						.getTextBeforeCursor(1, 0).charAt(0);
			} catch (Exception ex) {
				// Nothing before the cursor: start with shift on when auto capitalization is set
				// and the layout tracks shift (English); Gujarati stays on its first page.
				if (KeyboardSettings.autoCapitalize && predictionOn && KeyboardSettings.tracksShiftState()) {
					oneShotShiftUsed = false;
					isShifted = false;

					// Sends Android's shift key code (-1) through onKey, with a twelve-entry code
					// array, as if shift had been pressed.
					onKey(Keyboard.KEYCODE_SHIFT, new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1	});
				}
			}
		}

		// A new dictionary is created and loaded in the background on every input view.
		dictionary = new SuggestionDictionary(getApplicationContext());

		if (KeyboardSettings.useApply) {
			new DictionaryLoadTask(getApplicationContext(),
					dictionary).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new DictionaryLoadTask(getApplicationContext(), dictionary)
					.execute(new Void[0]);
		}

		// In landscape, imeOptions is overwritten with the no-extract flag alone, so any other
		// option bits set by the editor are dropped.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			attribute.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		}

		if (keyboardView != null)
			keyboardView.dismissKeyPreview();
	}

	/**
	 * While the search screen exists, a back key-up with search active is passed to it. Every
	 * key-up also stops shake detection and clears undoText.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back key closes the search screen.
		if(SearchGoogleActivity.instance!=null)
		{
			switch (event.getKeyCode()) {
		    case KeyEvent.KEYCODE_BACK:

		        // The first key-down is skipped, so only the release of back reaches the search
		        // screen.
		        if(!(event.getAction()==KeyEvent.ACTION_DOWN && event.getRepeatCount()==0)) {
			        if (event.getAction() == KeyEvent.ACTION_UP) {
			        	if(KeyboardSettings.searchActive)
			        	{
			        		SearchGoogleActivity.instance.onBackPressed();

			        	}
			        }
			    }
		        break;
			}
		}

		if(ShakeDetector.isListening()){
			ShakeDetector.stop();
		}

		undoText="";

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Swipe gestures reported by the view are ignored; word swiping is handled in onRelease.
	 */
	@Override
	public void swipeRight() {

	}

	/**
	 * Text sent from the view as a whole string is ignored.
	 */
	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void swipeUp() {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	/**
	 * A negative duration uses the view's haptic feedback; zero or more is passed to
	 * vibratorHelper.vibrate. Each path is skipped when its object is null.
	 */
	public void performVibrate() {
		if (this.hapticDuration < 0 ) {
			if (keyboardView != null)
				keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		else
			if (vibratorHelper != null)
				vibratorHelper.vibrate(this.hapticDuration);
	}
}
