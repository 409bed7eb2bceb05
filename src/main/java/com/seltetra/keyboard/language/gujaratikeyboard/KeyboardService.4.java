/*
 * Runs an input method that shows a custom keyboard view with side panels for word hints, saved
 * text templates, emoji grids and a language list, and commits text to the focused field through
 * the current InputConnection. computeLayoutSizes stores a keyboard height in cursorIndex, and
 * every LayoutKeyboard built here receives that value, so it must run before createKeyboard or
 * updateKeyboardLayout. Views are looked up from rootView, and several of them, plus the text
 * buffer currentText, are held in static fields so that static helpers such as commitSuggestion
 * can reach them through the static inputService. Each typed character goes to updateSuggestions,
 * which pulls out the last word and starts a background task for completions or next-word
 * predictions.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import app.dictionary.data.loader.tasks.DictionaryLoadTask;
import app.handwriting.recognition.engine.HandwritingRecognizer;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as both the key listener for the keyboard view and the TextInputCallback whose
 * onAlphaChanged writes composed text into the field.
 */
@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, TextInputCallback {

	/**
	 * composingActive is read by onAlphaChanged, shiftRequested by updateShiftState, spaceTyped is
	 * set on a space in updateSuggestions, and useSecondaryLayout picks the layout table in
	 * updateKeyboardLayout.
	 */
	boolean composingActive, shiftRequested, languageListOpen, spaceTyped, useSecondaryLayout;
    FilterableLanguageAdapter suggestionAdapter;
    SharedPreferences.Editor prefsEditor;
    private HandwritingRecognizer handwritingRecognizer;

	private CustomKeyboardView keyboardView;
	private PreferenceHelper preferenceHelper;
	RelativeLayout customTextOptionPad;
	private RelativeLayout animatedPanel;
	private RelativeLayout gridContainer;
    private RelativeLayout candidateBar;
	SharedPreferences preferences;
	/**
	 * Static so that the static commitSuggestion can toggle them; each initViews call overwrites
	 * them with the views of the latest rootView.
	 */
	static LinearLayout hintLayout, menuLayout;
	HorizontalListView candidateStrip;
	static FrameLayout templateFrame;
    ImageButton deleteButton, settingsButton, emojiButton, backspaceButton;
    ListView suggestionList, clipboardList;
    LinearLayout candidateStrip2, candidateContainer, bottomBar;
    RelativeLayout emptyView;
    private LayoutKeyboard currentKeyboard;
    private AudioManager audioManager;
    /**
     * emojiPressedIcons and emojiUnpressedIcons are indexed by the numeric tag of an emoji tab
     * button in highlightTab, so both arrays need an entry for every tag in use.
     */
    private int[] emojiPressedIcons, emojiUnpressedIcons, backKeyBackgrounds, keyHeights,
			keyWidths, enterKeyBackgrounds, keyIcons, borderColors,
			deleteKeyCodes, gradientColors;
    NinePatchDrawable normalKeyBackground, pressedKeyBackground,
			normalSpecialKeyBackground, pressedSpecialKeyBackground;
	
	GridView emojiGrid = null;
	EmojiAdapter gridAdapter;

	/**
	 * capsOnLayoutIds and keyboardIds are indexed by AppSettings.layoutIndex, so the index must
	 * stay below their length.
	 */
	int[] capsLayoutIds, capsOnLayoutIds, keyboardIds;

	ArrayList<String> emojiNames;
	ArrayList<ImageButton> buttonList;

	/**
	 * commitSuggestion and refreshKeyboard reach the service only through this field, and
	 * refreshKeyboard casts it to KeyboardService, so it has to hold the running instance before
	 * they are called.
	 */
	public static InputMethodService inputService;

	/**
	 * cursorIndex holds the keyboard height in pixels set by computeLayoutSizes; bottomPadding is
	 * 40dp and cursorPosition is 3dp, both converted to pixels there.
	 */
	int bottomPadding, cursorPosition, cursorOffset, cursorIndex = 0,
			keyboardMode = 0;
	public int currentKeyboardIndex;
    boolean isDialogShowing, isPredictionEnabled, isEmojiMode,
			isShowingPopup, isSymbolMode, contextCaptured, toggleState;
    public static boolean isShifted;
    public boolean autoSpace2 = true;
	private static boolean templateSaved;
	static boolean autoSpace = true;
	/**
	 * Field text captured by showTemplates and commitSuggestion, later saved as a template by the
	 * add-template button.
	 */
	static String currentText = "";
    String composingText2, currentWord2;
	View rootView;

	ArrayList<String> candidateWords;

    AdapterView.OnItemClickListener suggestionClickListener;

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
				if (KeyboardService.menuLayout.getVisibility() == View.GONE) {
					KeyboardService.hintLayout.setVisibility(View.GONE);
					candidateWords = null;
					candidateWords = new ArrayList<>();
					candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
							getApplicationContext(), candidateWords,
							keyboardMode, candidateStrip.getWidth()));
					KeyboardService.menuLayout.setVisibility(View.VISIBLE);
				}
				// Drops one leading space so the saved template and the deleted length both ignore
				// it.
				if (currentText.startsWith(" ")) {
					currentText = currentText.substring(1, currentText.length());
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
				}
				AppSettings.templates.add(currentSentence.trim());
				// Writing through a HashSet drops duplicates in the stored preference, so when the
				// text holds only one sentence the two entries added above are stored once.
				Set<String> set = new HashSet<>();
				AppSettings.templates.add(currentText);
				templateSaved = true;
				KeyboardService.templateFrame.setVisibility(View.GONE);
				suggestionList.setVisibility(View.VISIBLE);
				set.addAll(AppSettings.templates);
				prefsEditor.putStringSet("templates", set);
				// apply writes in the background, while commit blocks until the write finishes.
				if (AppSettings.useModernApi) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				// A new adapter is built so the list shows the template just added.
				suggestionAdapter = new FilterableLanguageAdapter(
						getApplicationContext(), AppSettings.templates);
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

		this.preferenceHelper = PreferenceHelper.getInstance(this);
		this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// These statics are set last, so code that runs earlier in this method must not rely on
		// them for the new view.
		menuLayout = (LinearLayout) this.rootView.findViewById(R.id.mainMenuLay);
		templateFrame = (FrameLayout) this.rootView.findViewById(R.id.fl_template);
    }

	/**
	 * Builds the base layout for AppSettings.layoutIndex at the height computed by
	 * computeLayoutSizes.
	 */
	private void createKeyboard() {
		currentKeyboard = new LayoutKeyboard(this,
				this.keyboardIds[AppSettings.layoutIndex], this.cursorIndex, 0);
    }

	/**
	 * Rebuilds the emoji grid with names p1 to p189 and eight columns. The old grid is removed
	 * from gridContainer, but this method does not attach the new one. Its height is the keyboard
	 * view height minus bottomPadding plus cursorPosition: with a 600px view at 3x density that is
	 * 600 - 120 + 9 = 489px.
	 */
	private void setupEmojiGrid() {
		this.emojiNames = null;
		this.emojiNames = new ArrayList<>();
		for (int i = 1; i <= 189; i++) {
			ArrayList<String> arrayList = this.emojiNames;
			arrayList.add("p" + i);
        }
		this.gridContainer.removeView(this.emojiGrid);
		this.emojiGrid = null;
		this.emojiGrid = new GridView(this);
		this.emojiGrid.setNumColumns(8);
		this.emojiGrid.setGravity(17);
		this.emojiGrid.setLayoutParams(new RelativeLayout.LayoutParams(-1,
				(this.keyboardView.getHeight() - this.bottomPadding)
				+ this.cursorPosition));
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
			if (AppSettings.portraitKeyboardHeight == -1) {
				this.cursorIndex = dm.heightPixels / 3;
            } else {
				this.cursorIndex = AppSettings.portraitKeyboardHeight;
            }
        } else if (AppSettings.landscapeKeyboardHeight == -1) {
			AppSettings.defaultLandscapeHeight = dm.heightPixels / 2;
			this.cursorIndex = dm.heightPixels / 2;
        } else {
			this.cursorIndex = AppSettings.landscapeKeyboardHeight;
        }

		this.bottomPadding = AppSettings.dpToPx(getApplicationContext(), 40);
		this.autoSpace2 = true;
		this.cursorPosition = AppSettings.convertDpToPx(getApplicationContext(), 3.0f);
    }

	/**
	 * Resets shift and rebuilds the layout from the secondary or caps-on table. Keys whose first
	 * code is -978903, -2264, -1, 32, -5 or -4 lose their icon, so the view draws their label
	 * instead; the -6003, -6002, -2831 and -2830 keys are left as they are.
	 */
	public void updateKeyboardLayout() {
        isShifted = false;
		if (useSecondaryLayout) {
			this.currentKeyboard = new LayoutKeyboard(this,
			EmojiData.secondaryLayouts[AppSettings.secondaryLayoutIndex], this.cursorIndex, 0);
        } else {
			this.currentKeyboard = new LayoutKeyboard(this,
					this.capsOnLayoutIds[AppSettings.layoutIndex], this.cursorIndex, 0);
        }
		this.keyboardView.setKeyboard(this.currentKeyboard);
		for (Keyboard.Key key : this.currentKeyboard.getKeys()) {
			// Turning the int code into a string and parsing it back gives the same int.
			int code = Integer.parseInt(key.codes[0] + "");
			if (code == -978903 || code == -2264 || code == -1
					|| code == 32) {
				key.icon = null;
			} else if (code == -6003 || code == -6002
					|| code == -2831 || code == -2830) {
				key.label = key.label;
			}
			else if (code == -5 || code == -4)            {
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
        ListView listView = view.findViewById(R.id.keyboardlang);
        this.clipboardList = listView;
		if (AppSettings.languageAdapter != null) {
            this.clipboardList.setAdapter(AppSettings.languageAdapter);
        }
        try {
			if (shiftRequested) {
                isShifted = true;
                isEmojiMode = true;
            } else {
				char tempChar = this.getCurrentInputConnection()
                        .getTextBeforeCursor(1, 0).charAt(0);
				if (Character.isLetter(tempChar)
						&& Character.isUpperCase(tempChar)
						&& AppSettings.autoCapitalize) {
                    isEmojiMode = false;
                    isShifted = false;
					onKey(-1, new int[]{-1, -1, -1, -1, -1, -1,
					-1,-1,-1,-1,-1,-1});
                }
            }
        } catch (Exception ignored) {
			if (!shiftRequested) {
                isShifted = true;
                isEmojiMode = false;
				this.applyEditorLayout();
            }
        }
    }
    
    /**
     * Loads the word list at storagePath + "/dictionaries/" + name + ".txt" only when the file
     * exists. The name is cut at the first "(", or else at the first ".", so "Gujarati.dat" maps
     * to Gujarati.txt; any exception is ignored.
     */
    private void loadDictionary() {
        String str = "/dictionaries/";
        try {
			String dictName = AppSettings.selectedLanguage;
			// Strip any "(...)" or extension part from the language name
			if (dictName.contains("(")) {
				dictName = dictName.substring(
						0, dictName.indexOf("(", 0));
			} else if (dictName.indexOf(".", 0) >= 0) {
				dictName = dictName.substring(
						0, dictName.indexOf(".", 0));
            }
            File dictionaryFile = new File(AppSettings.storagePath +
					str + dictName + ".txt");
            Log.d("main", "file exist? " + dictionaryFile.exists() + "  FilePAth: " + dictionaryFile.getAbsolutePath());
			if (dictionaryFile.exists()) {
				new DictionaryLoadTask(this.getApplicationContext()).execute(
						dictionaryFile);
            }
        } catch (Exception ignored) {
        }
    }
    
	/**
	 * Replaces the word being typed (AppSettings.typedWord) with str plus a trailing space. When
	 * text still precedes the cursor after the delete, str's first letter is uppercased, which
	 * needs str to be non-empty. currentText then takes the whole field text unless it already
	 * contains it.
	 */
	public static void commitSuggestion(String str) {
		if (menuLayout.getVisibility() == View.GONE) {
			hintLayout.setVisibility(View.GONE);
			menuLayout.setVisibility(View.VISIBLE);
        }

		templateSaved = false;
        autoSpace = true;

        String str3;

		inputService.getCurrentInputConnection().deleteSurroundingText(
				AppSettings.typedWord.length(), 0);
		AppSettings.typedWord = "";
		if (inputService.getCurrentInputConnection()
				.getTextBeforeCursor(Integer.MAX_VALUE, 0).toString().length() > 0) {
			str3 = str.substring(0, 1).toUpperCase()
					+ str.substring(1, str.length());
        } else {
            str3 = str;
        }
		inputService.getCurrentInputConnection().commitText(str3 + " ", 0);
		if (!currentText.contains((String) inputService
                .getCurrentInputConnection()
				.getExtractedText(new ExtractedTextRequest(), 0).text)) {
			currentText = (String) inputService.getCurrentInputConnection()
					.getExtractedText(new ExtractedTextRequest(), 0).text;
        }
        templateFrame.setVisibility(View.GONE);
    }

	/**
	 * Maps delete, done and space to their own sound effects and every other code to the standard
	 * click; a volume of exactly 0 plays nothing.
	 */
	private void playKeySound(int keyCode) {
		if (AppSettings.soundEnabled) {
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

			float volumeFactor = AppSettings.soundVolume;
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
		currentText = (String) this.inputService.getCurrentInputConnection()
				.getExtractedText(new ExtractedTextRequest(), 0).text;
		templateFrame.setVisibility(View.VISIBLE);
		createKeyboard();
		this.keyboardView.setKeyboard(this.currentKeyboard);
		this.suggestionList = (ListView) this.rootView.findViewById(R.id.list_view);
		this.suggestionAdapter = new FilterableLanguageAdapter(getApplicationContext(),
				new ArrayList<>(AppSettings.templates));
		this.suggestionList.setAdapter(this.suggestionAdapter);
		this.suggestionList.setTextFilterEnabled(true);
    }
    
    /**
     * The divider drawable is only set when useModernApi is on, but the 2px divider width is
     * always applied.
     */
    private void setupHintBar() {
		hintLayout = (LinearLayout) this.rootView.findViewById(R.id.hintword);
		this.candidateStrip = (HorizontalListView) this.rootView
				.findViewById(R.id.horizontalListView1);
		this.candidateStrip.setVisibility(View.VISIBLE);
		Drawable divider = getResources().getDrawable(R.drawable.divider);
		if (AppSettings.useModernApi) {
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
			int parseInt = Integer.parseInt((String) imageButton.getTag());
            imageButton
					.setBackgroundResource(parseInt == selectedTabIndex ? this.emojiPressedIcons[selectedTabIndex]
							: this.emojiUnpressedIcons[parseInt]);
        }
    }

	/**
	 * When keyboardType is 0, the key view is swapped for bottomBar, sized to the keyboard height
	 * plus cursorPosition and faded in; the emoji grid and candidate row are removed or hidden.
	 */
	private void showKeyboardView() {
		updateLay2ButtonVisibility();
		updateShiftState(this.rootView);
		if (this.animatedPanel.getVisibility() == View.VISIBLE) {
			this.animatedPanel.setVisibility(View.GONE);
        }
		if (AppSettings.keyboardType == 0) {
			this.bottomBar.setVisibility(View.VISIBLE);
			this.bottomBar.setLayoutParams(new RelativeLayout.LayoutParams(-1,
					this.keyboardView.getHeight() + this.cursorPosition));
			this.bottomBar.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fadein));
			this.keyboardView.setVisibility(View.GONE);
			this.gridContainer.removeView(this.emojiGrid);
            this.candidateContainer.setVisibility(View.GONE);
			isShifted = false;
        }
    }

	/**
	 * currentWord2 is reset on every call. Newline, '.' and ',' only bring the menu back. Any
	 * other non-space character takes the text after the last space, e.g. "hello wor" gives "wor",
	 * and starts SuggestionsUpdateTask unless a popup is showing. A space lowercases the trimmed
	 * text, so "Hello World " gives "world", and starts WordPredictionTask.
	 */
	private void updateSuggestions(int i, InputConnection inputConnection) {
		currentWord2 = "";
		CharSequence textBeforeCursor = inputConnection
				.getTextBeforeCursor(Integer.MAX_VALUE, 0);
		if (textBeforeCursor != null) {
			String charSequence = textBeforeCursor.toString();
			if (i == '\n' || i == '.' || i == ',') {
				AppSettings.isTyping = true;
				if (AppSettings.suggestionsEnabled) {
					hintLayout.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
				}
			} else if (i != 32) {
				AppSettings.isTyping = true;
				if (charSequence.contains(" ")) {
					currentWord2 = charSequence
							.substring(charSequence.lastIndexOf(" ") + 1,
									charSequence.length());
				} else {
					currentWord2 = charSequence;
				}
				currentWord2 = currentWord2.trim();
				if (AppSettings.suggestionsEnabled) {
					hintLayout.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
				}
				if (!isShowingPopup && currentWord2.length() >= 1) {
					SuggestionsUpdateTask modifySuggestions = new SuggestionsUpdateTask();
					if (AppSettings.useModernApi) {
						modifySuggestions.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
						modifySuggestions.execute(new Void[0]);
                    }
                }
            } else {
				spaceTyped = true;
				if (AppSettings.suggestionsEnabled) {
					hintLayout.setVisibility(View.VISIBLE);      //Prediction Word Layout
					menuLayout.setVisibility(View.GONE);
				}
				if (AppSettings.suggestionsEnabled) {
					String trim = charSequence.trim().toLowerCase();
					if (trim.contains(" ")) {
						currentWord2 = trim.substring(trim.lastIndexOf(" ") + 1,
										trim.length());
					} else {
						currentWord2 = trim;
					}
					currentWord2 = currentWord2.trim();
					if (AppSettings.useModernApi) {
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
		String substring = currentText.trim();
		if (currentText.contains(".") || currentText.contains("?")) {
			int i = 0;
			if (currentText.lastIndexOf(".", currentText.length() - 1) > currentText
                    .lastIndexOf("?", currentText.length() - 1)) {
				i = currentText
						.lastIndexOf(".", currentText.length() - 1) + 1;
            } else {
				i = currentText.lastIndexOf("?",
						currentText.length() - 1) + 1;
            }

			substring = currentText.substring(i,
					currentText.length()).trim();
			return substring.trim();
        }

		return substring.trim();
    }

	/**
	 * isPredictionEnabled ends up true only when a recording was running and has just been
	 * stopped.
	 */
	private void updateRecording() {
		if (this.handwritingRecognizer.isRecording()) {
			this.isPredictionEnabled = true;
            this.handwritingRecognizer.stopRecording();
        } else {
			this.isPredictionEnabled = false;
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
	public void onAlphaChanged(float f) {
		// Runs only when composed text is pending. The delete assumes the cursor sits at the end
		// of the field, because it removes as many characters before the cursor as the whole field
		// holds.
		if (!this.composingText2.equals("")) {
			try {
				CharSequence charSequence = this
						.getCurrentInputConnection()
						.getExtractedText(new ExtractedTextRequest(), 0).text;
                CharSequence charSequence2;
				if (charSequence.toString().contains(" ")) {
					charSequence2 = this.getCurrentInputConnection()
                            .getTextBeforeCursor(Integer.MAX_VALUE, 0);
                } else {
                    charSequence2 = "";
                }
                this.getCurrentInputConnection().deleteSurroundingText(
						charSequence.toString().length(), 0);
				// Replace the last word of the field with the composed text
				this.getCurrentInputConnection()
						.commitText(
								(this.composingActive || !charSequence2.toString()
								.contains(" "))
                                        ? this.composingText2
										: charSequence2.toString().substring(
														0,
														charSequence2
                                                        .toString()
														.lastIndexOf(" "))
                                                + " " + this.composingText2,
										0);

				// Clears the pending state only after a successful commit; on an exception it
				// stays set.
				this.composingActive = false;
				this.composingText2 = "";
				this.contextCaptured = false;
			} catch (Exception ignored) {
				return;
			}
		}
	}

	/**
	 * Color changes from the callback are ignored.
	 */
	@Override
	public void onColorChanged(float f, float f2, float f3) {
	}
}
