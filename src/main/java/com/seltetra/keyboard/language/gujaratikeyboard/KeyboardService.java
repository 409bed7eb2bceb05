/*
 * Declares the state of an Android input method service that also acts as the key-action listener
 * for a KeyboardView and as a TextInputCallback. Static fields hold the layout frames, the shift
 * flags, the theme colours and the current text, so every instance of the class sees the same
 * values. Instance fields hold drawables, views and adapters, a SuggestionDictionary, a
 * HandwritingRecognizer, preferences, twenty key-code arrays and per-session flags. A nested
 * comparator orders strings by length.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;
import handwriting.recognition.engine.core.HandwritingRecognizer;
import suggestion.dictionary.engine.core.data.store.SuggestionDictionary;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/**
 * Suppresses lint's API-level warnings for the whole class, so calls above the minimum SDK are not
 * flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, TextInputCallback {

	// Orders strings by length first, then alphabetically.
	public class LengthComparator implements Comparator<String> {
		/**
		 * For example, "ab" against "c" returns 1 because 2 > 1, so "c" sorts first. A null
		 * argument throws NullPointerException from length(). Because the class is not static,
		 * each comparator needs an enclosing KeyboardService instance.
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
	 * These three layouts are static, so they are shared across instances and outlive any single
	 * one.
	 */
	static LinearLayout containerFrame;
	static LinearLayout candidateLayout;
	static FrameLayout mainFrame;
	/**
	 * Public and static, so other classes can read this service reference without holding an
	 * instance.
	 */
	public static InputMethodService inputService;
	public static boolean isShifted;
	private static boolean flagShift;
	/**
	 * Holds eight entries. Index 0 comes from the hex string with full alpha. Every -1 is the ARGB
	 * int 0xFFFFFFFF, which Android treats as opaque white.
	 */
	public static int[] themeColors = {Color.parseColor("#3457df"), -1, -1,
			-1, -1, -1, -1, -1};
	/**
	 * This static default is separate from the instance field autoSpace2, which also starts true.
	 * Changing one leaves the other unchanged.
	 */
	static boolean autoSpace = true;
	static String currentText = "";
	NinePatchDrawable keyBgShift;
	Drawable altDrawableOne;
	NinePatchDrawable arrow4Drawable;
	Drawable altDrawableTwo;
	boolean capsLock;
	Drawable altDrawableThree;
	boolean capsLockPending;
	Drawable keyPressBackground;
	boolean composingActive;
	Drawable enableDrawable;
	boolean englishWasSelected;
	Drawable disableDrawable;
	public int currentKeyboardIndex;
	Drawable deleteIcon;
	public int columnCount;
	Drawable backIcon;
	public int goldDarkColor;
	Drawable micIcon;
	public int goldMedColor;
	Drawable searchIcon;
	Drawable emojiButtonBgDrawable;
	Drawable backgroundDrawable;
	HttpURLConnection downloadConnection;
	boolean isPredictionEnabled;
	private Map<String, Integer> wordCounts;
	SuggestionDictionary dictionary;
	private AudioManager audioManager;
	private LanguageManager languageManager;
	View rootView;
	boolean inputViewCreated;
	int keyboardWidth;
	String pendingText;
	private CustomKeyboardView keyboardView;
	LinearLayout bottomBar;
	LinearLayout candidateContainer;
	private RelativeLayout candidateBar;
	private HandwritingRecognizer handwritingRecognizer;
	private RelativeLayout animatedPanel;
	FilterableLanguageAdapter suggestionAdapter;
	private RelativeLayout gridContainer;
	ListView suggestionList;
	ListView clipboardList;
	RelativeLayout settingsLayout;
	SharedPreferences.Editor preferencesEditor;
	private PreferenceHelper preferenceHelper;
	ImageButton settingsButton;
	HorizontalListView candidateStrip;
	ImageButton backspaceButton;
	ImageButton deleteButton;
	View suggestionLayout;
	ImageButton emojiButton;
	ListView popupList;
	SharedPreferences preferences;
	LinearLayout candidateRow;
	RelativeLayout customTextOptionPad;
	NinePatchDrawable keyBackground;
	/**
	 * Keyboard.Key does not override equals or hashCode, so lookups here match only the same Key
	 * object.
	 */
	private Map<Keyboard.Key, View> keyViewMap;
	NinePatchDrawable candidateBackground;
	NinePatchDrawable arrow1Drawable;
	NinePatchDrawable arrow2Drawable;
	NinePatchDrawable arrow3Drawable;
	NinePatchDrawable keyBackgroundPressed;
	boolean isComposing;
	NinePatchDrawable keyBackgroundSelected;
	NinePatchDrawable highlightBackground;
	NinePatchDrawable keyBackgroundAlt;
	public boolean autoSpace2 = true;
	int cursorIndex = 0;
	boolean shiftState = false;
	int keyboardMode = 0;
	/**
	 * The explicit null matches the default for reference fields, so code must check it before
	 * use.
	 */
	GridView emojiGrid = null;
	EmojiAdapter emojiAdapter;
	boolean isDialogShowing;
	boolean isSymbolMode;
	boolean toggleState;
	boolean isEmojiMode;
	boolean letterPressed;
	boolean capsLockActive;
	ArrayList<String> candidateWords;
	ArrayList<ImageButton> buttonList;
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
	int cursorPosition;
	int pressedX;
	int pressedY;
	String currentWord;
	String lastSuggestion;
	String composingText;
	StringBuilder composingBuffer;
	ArrayList<String> historyWords;
	boolean shiftPending;
	String rawText;
	ArrayList<String> emojiNames;
	private long hapticDuration;
	int bottomPadding;
	boolean flagToggle;
	View.OnClickListener dismissListener;
	int[] capsLayoutIds;
	int[] capsOnLayoutIds;
	int[] keyboardIds;
	String pendingText2;
	AdapterView.OnItemClickListener itemClickListener;
	Dialog dialog;
	/**
	 * Like the other boolean fields with no initializer, this starts false.
	 */
	boolean isShowingPopup;
}
