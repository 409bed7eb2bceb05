/*
 * Builds the input view of an input-method service for a Gujarati keyboard. onCreateInputView
 * resets the per-session flags, loads the stored preferences and the dictionary, and inflates the
 * layout. It then skins the top bar, buttons and keys either from bundled drawable resources
 * indexed by the selected theme number or from image files of a downloaded theme. The theme
 * drawables are kept in fields and handed together to CustomKeyboardView.setKeyDrawables before
 * the keyboard is attached, so each one must be set before that call. Much of the state is static
 * and shared with AppSettings, which also receives this service through registerService.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * NewApi warnings are suppressed because the API 16 call View.setBackground is only reached when
 * isSymbolMode was set from a run-time Build.VERSION.SDK_INT check.
 */
@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, TextInputCallback {

	/**
	 * Per-theme colours read with AppSettings.selectedThemeNo for bundled themes and copied into
	 * cursorOffset. With eight entries, selectedThemeNo must be 0 to 7 or the lookup throws
	 * ArrayIndexOutOfBoundsException. Entry 0 is the same colour that theme 0 sets as its default
	 * text colour.
	 */
	public static int[] themeColors = new int[] {
			Color.parseColor("#3457df"), Color.WHITE, Color.WHITE, Color.WHITE,
			Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE };

	private CustomKeyboardView keyboardView;

	/**
	 * Static, so one value is shared by every instance of the service; onCreateInputView sets it
	 * back to true for each new input view.
	 */
	static boolean autoSpace = true;
	private static boolean inputActive;
	LinearLayout bottomBar;
	LinearLayout candidateContainer;
	private RelativeLayout candidateBar, gridContainer, animatedPanel;

	int bottomPadding;
	/**
	 * Replaced with a new map on every input view, so keys from an earlier view never carry over.
	 */
	private Map<Keyboard.Key, View> keyViewMap;
	boolean contextCaptured, englishWasSelected, wordPicked, keyPopupShown;
	FilterableLanguageAdapter suggestionAdapter;
	boolean emojiShown;
	boolean isSymbolMode;
	boolean autoCapHandled;
	private LayoutKeyboard currentKeyboard;
	boolean composingActive;
	boolean isPredictionEnabled;
	public static boolean isShifted;

	boolean shiftLocked;

	boolean symbolsShown;
	ImageButton settingsButton, backspaceButton, emojiButton, deleteButton;
	static String currentText = "";
	boolean themeChanged;
	public int currentKeyboardIndex, columnCount, goldDarkColor, goldMedColor;
	Drawable enableDrawable, disableDrawable;
	String composingText2;
	LinearLayout candidateStrip2;
	View rootView;
	int cursorIndex = 0, keyboardMode = 0;
	SharedPreferences preferences;
	ArrayList<String> emojiNames;

	EmojiAdapter gridAdapter;

	/**
	 * Resource-id tables indexed by AppSettings.selectedThemeNo in the bundled-theme branch, and
	 * at index 0 in the downloaded-theme branch. They are read without null checks, so they must
	 * be filled before onCreateInputView reaches them, and each must have an entry at the selected
	 * index.
	 */
	private int[] digitKeyCodes, deleteKeyCodes, enterKeyCodes,
			closePressedBackgrounds, marginTable, punctKeyCodes,
			emojiKeyCodes, artPressedBackgrounds, colorTable,
			emojiUnpressedBackgrounds, backKeyBackgrounds;

	private int[] keyBackgrounds;

	private int[] borderColors;

	private int[] keyIcons;

	private int[] themeResourceIds, altThemeResourceIds;

	/**
	 * Orders strings shorter first and breaks ties between strings of equal length with
	 * String.compareTo.
	 */
	public class StringLengthComparator implements Comparator<String> {
		@Override
		public int compare(String s1, String s2) {
			// A null argument throws NullPointerException from length(). Example: "ab" against "b"
			// returns 1 because 2 > 1, while "ab" against "ac" has equal lengths and returns
			// compareTo's negative result.
			if (s1.length() > s2.length())
				return 1;
			else if (s1.length() < s2.length())
				return -1;
			else
				return s1.compareTo(s2);
		}
	}

	/**
	 * cursorOffset holds a colour: a themeColors entry for bundled themes or AppSettings.textColor
	 * for downloaded ones. It is passed as the third argument of setKeyDrawables.
	 */
	int cursorOffset, pressedX, pressedY;

	private int[] keyHeights;

	/**
	 * These fields are filled by casting getDrawable results, so a theme resource that is not a
	 * nine-patch throws ClassCastException.
	 */
	NinePatchDrawable keyBackground, keyBgShift, arrow4Drawable,
			arrow3Drawable;

	private int[] enterKeyBackgrounds;

	private int[] keyIconsAlt;

	Drawable micIcon, searchIcon, keyPressBackground, deleteIcon,
			altDrawableTwo, altDrawableOne, altDrawableThree, backgroundDrawable, emojiButtonBgDrawable;
	NinePatchDrawable keyBackgroundSelected, arrow2Drawable, arrow1Drawable,
			keyBackgroundPressed, keyBackgroundAlt, highlightBackground,
			candidateBackground;
	Drawable backIcon;
	SharedPreferences.Editor prefsEditor;
	private int[] gradientColors;
	View.OnClickListener dismissListener;
	boolean isDialogShowing;
	int[] capsLayoutIds;

	/**
	 * Called by the framework to build the keyboard view. It resets the session flags, reads the
	 * preferences, applies either the bundled or the downloaded theme, sets the wallpaper and key
	 * icons, and attaches currentKeyboard to the view. If loading the downloaded theme fails, it
	 * resets the stored theme and calls itself again.
	 */
	@Override
	public View onCreateInputView() {
		autoCapHandled = false;
		AppSettings.loadPreferences(this);

		// On API 16 and later, isSymbolMode selects View.setBackground; below that, every
		// background is set through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			isSymbolMode = true;
		}

		// The dictionary is loaded only while AppSettings.dictionaryWords is empty, so a later
		// input view reuses the words already loaded.
		if ((AppSettings.dictionaryWords.size() < 1)) {
			loadDictionary();
		}

		// All four fields receive colour values from the resources, including currentKeyboardIndex
		// and columnCount.
		Resources resources = getResources();
		goldDarkColor = resources.getColor(R.color.gold_dark);
		goldMedColor = resources.getColor(R.color.gold_med);
		currentKeyboardIndex = resources.getColor(R.color.gold);
		columnCount = resources.getColor(R.color.gold_light);

		computeLayoutSizes();

		// Per-view flags are reset on every call, so state from a previous input view does not
		// carry into this one.
		autoSpace = true;
		AppSettings.composingStarted = false;
		keyPopupShown = false;
		emojiShown = false;
		englishWasSelected = false;
		wordPicked = false;
		inputActive = false;
		composingActive = false;
		contextCaptured = false;
		composingText2 = "";
		AppSettings.needsRefresh = true;
		currentText = "";
		themeChanged = false;

		// Any open dialog is dismissed before the new view is built.
		dismissDialog();
		// The preferences and their editor are created once per service instance; every later
		// write in this method goes through this one editor.
		if (preferences == null) {
			preferences = getApplicationContext().getSharedPreferences(
					AppSettings.prefsName, Context.MODE_PRIVATE);
			prefsEditor = preferences.edit();
		}

		// The downloaded-theme flag must be read before the theme branch below, because that
		// branch chooses the whole skinning path.
		AppSettings.onlineThemeSelected = preferences.getBoolean("onlineThemeSelected", false);

		this.rootView = getLayoutInflater().inflate(R.layout.mykeypad_green10,
				null);
		LinearLayout topBg = (LinearLayout) rootView
				.findViewById(R.id.llTopBg);
		ImageButton themeButton = (ImageButton) rootView
				.findViewById(R.id.btnTheme);
		themeButton.setOnClickListener(dismissListener);
		emojiButton = (ImageButton) rootView.findViewById(R.id.btn_emoji);
		backspaceButton = (ImageButton) rootView
				.findViewById(R.id.keybaordicon);

		deleteButton = (ImageButton) rootView.findViewById(R.id.btn_Theme);

		candidateStrip2 = (LinearLayout) rootView.findViewById(R.id.changeLang);
		// SRC_IN keeps each drawable's alpha but replaces its colour with AppSettings.textColor.
		enableDrawable = getResources().getDrawable(R.drawable.enable);
		enableDrawable.setColorFilter(new PorterDuffColorFilter(
				AppSettings.textColor, PorterDuff.Mode.SRC_IN));
		disableDrawable = getResources().getDrawable(R.drawable.disable);
		disableDrawable.setColorFilter(new PorterDuffColorFilter(
				AppSettings.textColor, PorterDuff.Mode.SRC_IN));

		settingsButton = (ImageButton) rootView.findViewById(R.id.btn_setting);

		// currentKeyboard is read without a null check at the key loop and at setKeyboard, so it
		// must be set by this point.
		createKeyboard();

		Log.d("main", "onlineThemeSelected: " + AppSettings.onlineThemeSelected);
		// The language strip is shown only when AppSettings.languageMode is 1.
		if (AppSettings.languageMode == 1) {
			candidateStrip2.setVisibility(View.VISIBLE);
		} else {
			candidateStrip2.setVisibility(View.GONE);
		}
		if (AppSettings.changeLanguage) {
			candidateStrip2.setBackgroundResource(R.drawable.enable);
		} else {
			candidateStrip2.setBackgroundResource(R.drawable.disable);
		}
		// Each click flips AppSettings.changeLanguage, stores the new value under "chnagelangu",
		// starts a WordLoadTask for AppSettings.dictionaryLanguage and swaps the strip background.
		// Both branches start the same task.
		candidateStrip2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (AppSettings.changeLanguage) {
					AsyncTask<String, String, String> aa = new WordLoadTask(
							getApplicationContext(), AppSettings.dictionaryLanguage);

					// The thread-pool executor lets this task run alongside other AsyncTasks;
					// plain execute uses the default executor.
					if (AppSettings.useApply) {
						aa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					} else {
						aa.execute(new String[0]);
					}
					prefsEditor.putBoolean("chnagelangu", false);
					// useApply is only set after the task has started. On API 11 or later, a first
					// click with useApply still false runs the task through execute(), and later
					// clicks use the thread pool.
					if (Build.VERSION.SDK_INT >= 11) {
						AppSettings.useApply = true;
					}
					if (AppSettings.useApply) {
						prefsEditor.apply();
					} else {
						prefsEditor.commit();
					}
					AppSettings.changeLanguage = false;
					candidateStrip2
							.setBackgroundResource(R.drawable.disable);
					// enableDrawable is replaced by a new drawable and tinted again, so it follows
					// the current state of the strip.
					enableDrawable = getResources().getDrawable(R.drawable.disable);
					enableDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				} else {
					AsyncTask<String, String, String> aa = new WordLoadTask(
							getApplicationContext(), AppSettings.dictionaryLanguage);
					if (AppSettings.useApply) {
						aa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					} else {
						aa.execute(new String[0]);
					}
					prefsEditor.putBoolean("chnagelangu", true);
					if (Build.VERSION.SDK_INT >= 11) {
						AppSettings.useApply = true;
					}
					if (AppSettings.useApply) {
						prefsEditor.apply();
					} else {
						prefsEditor.commit();
					}
					AppSettings.changeLanguage = true;

					candidateStrip2
							.setBackgroundResource(R.drawable.enable);

					enableDrawable = getResources().getDrawable(R.drawable.enable);
					enableDrawable.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				}

			}
		});
		// Bundled-theme path: every themed drawable comes from the resource tables at index
		// AppSettings.selectedThemeNo.
		if (!AppSettings.onlineThemeSelected) {
			int tmpSelTheme = preferences.getInt("theme_no", 0);
			// folderPosition is stored zero-based and AppSettings.folderNumber is one-based: a
			// stored 0 gives 1.
			int tmpSelFolder = preferences.getInt("folderPosition", 0) + 1;
			AppSettings.folderNumber = tmpSelFolder;
			String tmpString = "" + tmpSelFolder + "" + tmpSelTheme;
			Integer.parseInt(tmpString);

			AppSettings.selectedThemeNo = preferences.getInt("selectedThemeNo", 0);
			keyboardMode = AppSettings.selectedThemeNo;
			// Theme 0 uses default text and hint colours unless custom colours are enabled; either
			// way the current colours are written back.
			if (AppSettings.selectedThemeNo == 0) {
				if (!AppSettings.customColorEnabled) {
					AppSettings.textColor = Color.parseColor("#3457df");
					AppSettings.hintColor = Color.WHITE;
				}
				prefsEditor.putInt("textColorCode", AppSettings.textColor);
				prefsEditor.putInt("hintColorCode", AppSettings.hintColor);

				if (AppSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}

			// Modes 5 and 6 change only the hint colour, and only when custom colours are off.
			if (keyboardMode == 5) {
				if (!AppSettings.customColorEnabled) {
					AppSettings.hintColor = Color.parseColor("#d33b78");
				}
				prefsEditor.putInt("hintColorCode", AppSettings.hintColor);

				if (AppSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}

			if (keyboardMode == 6) {
				if (!AppSettings.customColorEnabled) {
					AppSettings.hintColor = Color.parseColor("#771ee1");
				}
				prefsEditor.putInt("hintColorCode", AppSettings.hintColor);

				if (AppSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}

			getResources().getDrawable(keyIcons[AppSettings.selectedThemeNo]);
			getResources().getDrawable(keyBackgrounds[AppSettings.selectedThemeNo]);
			getResources().getDrawable(keyHeights[AppSettings.selectedThemeNo]);
			getResources().getDrawable(keyIconsAlt[AppSettings.selectedThemeNo]);
			getResources().getDrawable(enterKeyBackgrounds[AppSettings.selectedThemeNo]);
			getResources().getDrawable(backKeyBackgrounds[AppSettings.selectedThemeNo]);

			// Button and top-bar drawables for the selected theme; the tints below are applied to
			// these instances.
			deleteIcon = getResources().getDrawable(
					digitKeyCodes[AppSettings.selectedThemeNo]);
			emojiButtonBgDrawable = getResources().getDrawable(
					emojiUnpressedBackgrounds[AppSettings.selectedThemeNo]);
			keyPressBackground = getResources().getDrawable(
					punctKeyCodes[AppSettings.selectedThemeNo]);
			micIcon = getResources().getDrawable(
					emojiKeyCodes[AppSettings.selectedThemeNo]);
			getResources().getDrawable(
					artPressedBackgrounds[AppSettings.selectedThemeNo]);
			altDrawableOne = getResources().getDrawable(
					colorTable[AppSettings.selectedThemeNo]);
			altDrawableTwo = getResources().getDrawable(
					enterKeyCodes[AppSettings.selectedThemeNo]);
			altDrawableThree = getResources().getDrawable(
					closePressedBackgrounds[AppSettings.selectedThemeNo]);
			searchIcon = getResources().getDrawable(
					marginTable[AppSettings.selectedThemeNo]);
			backgroundDrawable = getResources().getDrawable(
					R.drawable.ic_keyboard);
			// These four drawables are always tinted with the text colour. The others get a tint
			// only in the custom-colour block further down.
			backgroundDrawable.setColorFilter(new PorterDuffColorFilter(
					AppSettings.textColor, PorterDuff.Mode.SRC_IN));
			emojiButtonBgDrawable.setColorFilter(new PorterDuffColorFilter(
					AppSettings.textColor, PorterDuff.Mode.SRC_IN));
			keyPressBackground.setColorFilter(new PorterDuffColorFilter(
					AppSettings.textColor, PorterDuff.Mode.SRC_IN));
			micIcon.setColorFilter(new PorterDuffColorFilter(AppSettings.textColor,
					PorterDuff.Mode.SRC_IN));
			// The top-bar alpha comes from AppSettings.topBgAlpha and is applied before the
			// drawable is attached.
			searchIcon.setAlpha(AppSettings.topBgAlpha);
			if (isSymbolMode) {
				topBg.setBackground(searchIcon);
			} else {
				topBg.setBackgroundDrawable(searchIcon);
			}

			cursorOffset = themeColors[AppSettings.selectedThemeNo];

			keyBackground = (NinePatchDrawable) getResources().getDrawable(
					borderColors[AppSettings.selectedThemeNo]);

			keyBackgroundPressed = (NinePatchDrawable) getResources()
					.getDrawable(deleteKeyCodes[AppSettings.selectedThemeNo]);

			candidateBackground = (NinePatchDrawable) getResources()
					.getDrawable(keyIcons[AppSettings.selectedThemeNo]);
			keyBackgroundSelected = (NinePatchDrawable) getResources()
					.getDrawable(keyBackgrounds[AppSettings.selectedThemeNo]);
			keyBgShift = (NinePatchDrawable) getResources().getDrawable(
					keyHeights[AppSettings.selectedThemeNo]);
			highlightBackground = (NinePatchDrawable) getResources()
					.getDrawable(backKeyBackgrounds[AppSettings.selectedThemeNo]);

			keyBackgroundAlt = (NinePatchDrawable) getResources().getDrawable(
					enterKeyBackgrounds[AppSettings.selectedThemeNo]);

			backIcon = getResources().getDrawable(
					gradientColors[AppSettings.selectedThemeNo]);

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
			if (AppSettings.customColorEnabled) {
				altDrawableThree.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				deleteIcon.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				altDrawableTwo.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				emojiButtonBgDrawable.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				keyPressBackground.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				micIcon.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				altDrawableOne.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				backgroundDrawable.setColorFilter(new PorterDuffColorFilter(
						AppSettings.textColor, PorterDuff.Mode.SRC_IN));
			}
			// The same drawables are assigned under either API; only the setter differs.
			if (isSymbolMode) {
				themeButton.setBackground(deleteIcon);
				emojiButton.setBackground(emojiButtonBgDrawable);

				deleteButton.setBackground(keyPressBackground);
				settingsButton.setBackground(micIcon);

			} else {
				themeButton.setBackgroundDrawable(deleteIcon);
				emojiButton.setBackgroundDrawable(emojiButtonBgDrawable);

				deleteButton.setBackgroundDrawable(keyPressBackground);
				settingsButton.setBackgroundDrawable(micIcon);
			}
		} else {

			String theme = AppSettings.themeBasePath;
			int no = AppSettings.onlineThemeNo;
			int checkDensityValue;

			String keyDownPath = null, keyBGPath = null, popupBGPath = null;
			try {
				String selTheme = "theme";
				// Example: with AppSettings.onlineThemeNo 3, the files are looked up under
				// themeBasePath + "/theme3/".
				String selectedTheme = AppSettings.themeBasePath + "/" + selTheme + AppSettings.onlineThemeNo + "/";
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
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap selectedKeyBG = BitmapFactory.decodeFile(keyDownPath,
						options2);
				// The decoded bitmap goes to b.b.a.a.c.a_2.a, and its result becomes
				// keyBackground. An exception here sends control to the catch block.
				keyBackground = b.b.a.a.c.a_2.a(
						getResources(), selectedKeyBG, null);

				Bitmap PopupBG1 = BitmapFactory.decodeFile(keyBGPath, options2);
				keyBackgroundPressed = b.b.a.a.c.a_2.a(
						getResources(), PopupBG1, null);

				// The remaining key backgrounds always come from the bundled tables at index 0,
				// whatever downloaded theme is chosen.
				candidateBackground = (NinePatchDrawable) getResources()
						.getDrawable(keyIcons[0]);
				keyBackgroundSelected = (NinePatchDrawable) getResources()
						.getDrawable(keyBackgrounds[0]);
				keyBgShift = (NinePatchDrawable) getResources().getDrawable(
						keyHeights[0]);
				highlightBackground = (NinePatchDrawable) getResources()
						.getDrawable(backKeyBackgrounds[0]);

				keyBackgroundAlt = (NinePatchDrawable) getResources()
						.getDrawable(enterKeyBackgrounds[0]);

				// The downloaded theme takes its key colour from AppSettings.textColor, not from
				// themeColors.
				cursorOffset = AppSettings.textColor;

				Bitmap popupBGSrc = BitmapFactory.decodeFile(popupBGPath,
						options2);
				backIcon = b.b.a.a.c.a_2.a(getResources(),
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
				if (AppSettings.customColorEnabled) {

					CloseKeyStates.setColorFilter(new PorterDuffColorFilter(
							AppSettings.textColor, PorterDuff.Mode.SRC_IN));
					menuButtonStates.setColorFilter(new PorterDuffColorFilter(
							AppSettings.textColor, PorterDuff.Mode.SRC_IN));
					ArtButtonStates.setColorFilter(new PorterDuffColorFilter(
							AppSettings.textColor, PorterDuff.Mode.SRC_IN));
					searchButtonStates.setColorFilter(new PorterDuffColorFilter(
							AppSettings.textColor, PorterDuff.Mode.SRC_IN));
					emojiButtonStates.setColorFilter(new PorterDuffColorFilter(
							AppSettings.textColor, PorterDuff.Mode.SRC_IN));

					ArtButtonStates3.setColorFilter(new PorterDuffColorFilter(
							AppSettings.textColor, PorterDuff.Mode.SRC_IN));
				}

				// createFromPath returns null if top_bg.png cannot be read. setAlpha then throws
				// NullPointerException, which the catch block below handles.
				searchIcon = Drawable.createFromPath(selectedTheme + "top_bg.png");
				searchIcon.setAlpha(AppSettings.topBgAlpha);
				if (isSymbolMode) {
					topBg.setBackground(searchIcon);
					themeButton.setBackground(menuButtonStates);
					emojiButton.setBackground(emojiButtonStates);

					deleteButton.setBackground(keyPressBackground);
					settingsButton.setBackground(micIcon);
					backspaceButton.setBackground(backgroundDrawable);
				} else {
					topBg.setBackgroundDrawable(searchIcon);
					themeButton.setBackgroundDrawable(menuButtonStates);
					emojiButton.setBackgroundDrawable(emojiButtonStates);

					deleteButton.setBackgroundDrawable(keyPressBackground);
					settingsButton.setBackgroundDrawable(micIcon);
					backspaceButton.setBackgroundDrawable(backgroundDrawable);
				}

			} catch (Exception e) {
				// Any failure while loading the downloaded theme resets the stored preferences to
				// the first static theme and writes them. The method is then rebuilt on the
				// bundled path, because onlineThemeSelected is now false.
				AppSettings.onlineThemeSelected = false;
				prefsEditor.putBoolean("onlineThemeSelected", false);
				AppSettings.saveThemePosition(getApplicationContext(), 0);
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
				if (AppSettings.useApply) {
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

		isDialogShowing = false;
		// The service registers itself with AppSettings on every new input view.
		AppSettings.registerService(this);

		symbolsShown = false;

		isShifted = false;

		// These lookups use the rootView field, so they see the most recently inflated layout.
		candidateContainer = (LinearLayout) rootView
				.findViewById(R.id.rl_headertext);
		candidateBar = (RelativeLayout) rootView.findViewById(R.id.contents);
		gridContainer = (RelativeLayout) rootView.findViewById(R.id.contents1);

		// set up the keyboard
		RelativeLayout keyboard_rel_lay = (RelativeLayout) rootView
				.findViewById(R.id.keyboard_rel_lay);
		keyboardView = (CustomKeyboardView) rootView.findViewById(R.id.keyboard);
		bottomBar = (LinearLayout) rootView.findViewById(R.id.keyboardly);
		initViews(rootView);
		bindButtonListeners();
		// Portrait and landscape each choose between a solid background colour and their own image
		// file in the app's files directory.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (AppSettings.portraitUseColor) {
				candidateBar.setBackgroundColor(AppSettings.backgroundColor);
			} else {
				Bitmap wallpaper = BitmapFactory
						.decodeFile(getFilesDir().getAbsolutePath()
								+ "/keyboard_image.png");
				// If the image file is missing, decodeFile returns null and the previous
				// background stays.
				if (wallpaper != null) {
					BitmapDrawable d = new BitmapDrawable(wallpaper);
					candidateBar.setBackgroundDrawable(d);
				}
			}
		} else {
			if (AppSettings.landscapeUseColor) {
				((RelativeLayout) candidateBar)
						.setBackgroundColor(AppSettings.backgroundColor);
			} else {
				Bitmap wallpaper = BitmapFactory
						.decodeFile(getFilesDir().getAbsolutePath()
								+ "/keyboard_image_land.png");
				if (wallpaper != null) {
					BitmapDrawable d = new BitmapDrawable(wallpaper);
					((RelativeLayout) candidateBar)
							.setBackgroundDrawable((Drawable) d);
				}
			}
		}

		LayoutKeyboard layoutKeyboard = currentKeyboard;

		// shift, space, delete and done keys are drawn without their icon
		Iterator<Keyboard.Key> iterator = layoutKeyboard.getKeys().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}

			Keyboard.Key key = iterator.next();

			// Parsing the decimal string of codes[0] gives codes[0] back unchanged.
			int i = Integer.parseInt("" + key.codes[0]);
			// Trace: -1 and 32 fail this test and go straight to clearing the icon. -5 passes it,
			// is not in the inner group, and reaches the icon clear because it is -5. A code such
			// as 65 hits the second continue and keeps its icon, as do -6003, -6002, -2831 and
			// -2830.
			if ((i != -978903) && (i != -2264) && ((i != -1) && (i != 32))) {
				if ((i == -6003) || (i == -6002) || (i == -2831) || (i == -2830)) {
					key.label = key.label;
					continue;
				}
				if ((i != -5) && (i != -4)) {
					continue;
				}
			}
			key.icon = null;
		}

		// set keyboard into the view
		this.keyBackground.setAlpha(AppSettings.keyAlpha);
		this.keyBackgroundPressed.setAlpha(AppSettings.keyAlpha);

		// The view receives the drawables by position, so this argument order must match
		// setKeyDrawables' parameters.
		this.keyboardView.setKeyDrawables(this.keyBackground,
				this.keyBackgroundPressed, this.cursorOffset, this.keyBgShift, this.candidateBackground,
				this.keyBackgroundSelected, this.highlightBackground,
				this.keyBackgroundAlt, this.backIcon, this.arrow2Drawable,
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

}
