/*
 * An input method service that drives a custom keyboard view, gives sound and vibration on each
 * key press, and fills a horizontal candidate strip with word suggestions. A key press stores its
 * code in AppSettings. When a one-finger swipe is released, a background task turns the swipe
 * trace into a committed word and a candidate list. onStartInputView picks the layout and the
 * auto-space and prediction flags from the editor's input type, can start with shift on in an
 * empty field, and reloads the suggestion dictionary in the background. Two inner AsyncTasks share
 * the currentWord2 and candidateWords fields: the worker thread fills them, then onPostExecute on
 * the UI thread reorders them and sets the strip adapter.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import handwriting.recognition.input.engine.HandwritingRecognizer;
import prediction.ngram.language.model.word.dictionary.DictionaryLoadTask;
import prediction.ngram.language.model.word.dictionary.SuggestionDictionary;
import prediction.ngram.language.model.word.dictionary.SuggestionRanker;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener, TextInputCallback {

	/**Suggestion bar.*/
	static LinearLayout suggestionLayout;

	/**Bar shown while there are no suggestions.*/
	static LinearLayout emptyLayout;

	/**
	 * Its visibility is checked before the language suggestion list is filtered or swapped for
	 * emptyView.
	 */
	static FrameLayout containerFrame;

	/**
	 * Static, so one value is held for the whole process; it is cleared in onStartInputView just
	 * before the synthetic shift key is sent.
	 */
	public static boolean isShifted;

	/**
	 * Gates key handling in onPress: handleKeyCode is called only when both this flag and the key
	 * preview setting are true.
	 */
	static boolean autoSpace = true;

	/**
	 * The swipe task adds each committed word to this, after a space, before filtering the
	 * language suggestions.
	 */
	static String currentText = "";

	/**Auto suggestion.*/
	boolean isPredictionEnabled;

	/**Set for fields that get the English layout (e-mail).*/
	boolean englishLayoutActive;

	/**
	 * Set together with englishLayoutActive for e-mail fields when layout index 1 is chosen, and
	 * cleared on every onStartInputView.
	 */
	boolean englishWasSelected;

	public int currentKeyboardIndex;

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

	private PreferenceHelper preferenceHelper;

	/**
	 * Set true once a pending swipe result has been handled, and false when no swipe was pending
	 * or handling failed.
	 */
	boolean isShowingPopup;

	/**Keyboard width.*/
	int keyboardWidth;

	/**
	 * Word the swipe task last committed, or "" when the swipe matched nothing.
	 */
	String lastSuggestion;

	/**Keyboard view.*/
	private CustomKeyboardView keyboardView;

	/**Candidate bar.*/
	private RelativeLayout candidateBar;

	/**
	 * Reset at the start of every input view when present.
	 */
	private HandwritingRecognizer handwritingRecognizer;

	/**
	 * When non-null and the container is visible, it is filtered with the current sentence after a
	 * swipe commit.
	 */
	FilterableLanguageAdapter suggestionAdapter;

	ListView suggestionList;

	RelativeLayout emptyView;

	/**Current keyboard instance.*/
	private LayoutKeyboard currentKeyboard;

	ImageButton candidateLeftButton;

	/**
	 * Every suggestion task replaces this adapter; the onPreExecute steps blank it first.
	 */
	HorizontalListView candidateStrip;

	ImageButton candidateCenterButton;

	ImageButton candidateRightButton;

	View overlayView;

	SharedPreferences preferences;

	NinePatchDrawable keyBackgroundSelected;

	NinePatchDrawable keyBackgroundNormal;

	NinePatchDrawable keyBackgroundPressed;

	/**
	 * Cleared in onStartInputView for password, e-mail, URI, filter, no-suggestion, auto-complete
	 * and number fields, and set back to true when a swipe suggestion is processed. It must be
	 * true for the automatic shift at field start.
	 */
	public boolean autoSpace2 = true;

	/**
	 * Passed as the third constructor argument of every LayoutKeyboard built here.
	 */
	int cursorIndex = 0;

	/** Active keyboard mode.*/
	int keyboardMode = 0;

	EmojiAdapter emojiAdapter;

	/**
	 * Cleared before the synthetic shift key is sent in an empty field.
	 */
	boolean isEmojiMode;

	boolean composingActive;

	/** keyboard buttons.*/
	ArrayList<ImageButton> buttonList;

	/**List of normal back ground.*/
	private int[] keyBackgrounds;

	/**List of alternate back grounds.*/
	private int[] altBackgrounds;

	/**List of alternate back ground keys.*/
	private int[] backKeyBackgrounds;

	/**Different keys margins.*/
	private int[] marginTable;

	/**Border color table.*/
	private int[] borderColors;

	private int[] deleteKeyCodes;

	/**Current word.*/
	String currentWord2;

	/**Candidate words.*/
	ArrayList<String> candidateWords;

	/**Key vibration duration; negative means haptic feedback of the view.*/
	private long hapticDuration;

	int cursorPosition;

	int[] capsLayoutIds;

	/**
	 * Emptied on every key-up event.
	 */
	String composingText2;

	boolean shouldBeRemoved;

	/**
	 * Looks up completions for currentWord2 off the UI thread and shows them in the strip.
	 * onPreExecute blanks the strip, doInBackground fills candidateWords from
	 * AppSettings.findWords, and onPostExecute removes duplicates, sorts the list and adds either
	 * corrections or the quoted typed word.
	 */
	class SuggestionsUpdateTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// With an empty word no lookup runs and candidateWords keeps its old value;
			// onPostExecute then shows a blank strip.
			if (!currentWord2.equals("")) {

				candidateWords = AppSettings.findWords(currentWord2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (!currentWord2.equals("")) {

					if (candidateWords.size() >= 1) {
						try {
							// The lowercase typed word is already a candidate. Passing the list
							// through a HashSet removes duplicates but loses their order, so the
							// list is sorted by length again: ["tree","to","the","to"] becomes
							// ["to","the","tree"].
							if (candidateWords.contains(currentWord2
									.toLowerCase())) {
								HashSet<String> hs = new HashSet<String>();
								hs.addAll(candidateWords);
								candidateWords.clear();
								candidateWords.addAll(hs);

								Collections.sort(candidateWords,
										new StringLengthComparator());

								// With caps lock on, each CorrectionTable word found in the list
								// gets its paired correction inserted right after it, unless that
								// correction is already present. indexOf is called afresh for
								// every key, so earlier insertions do not throw the positions off.
								if (AppSettings.isCapsLock()) {
									for (int i = 0; i < CorrectionTable.words
											.size(); i++) {
										String key = CorrectionTable.words.get(i);
										if (candidateWords.contains(key)) {
											int iii = candidateWords
													.indexOf(key);
											if (!candidateWords
													.contains(CorrectionTable.corrections
															.get(i))) {
												candidateWords.add(iii + 1,
														CorrectionTable.corrections.get(i));
											}
										}
									}
								}
							} else {
								// The typed word is not a candidate. After the same dedupe and
								// sort, it is put first in quotes, so "abc" is shown as "\"abc\""
								// at index 0.
								HashSet<String> hs = new HashSet<String>();
								hs.addAll(candidateWords);
								candidateWords.clear();
								candidateWords.addAll(hs);

								Collections.sort(candidateWords,
										new StringLengthComparator());

								candidateWords.add(0, "\"" + currentWord2
										+ "\"");
								candidateStrip
										.setAdapter(AppSettings
												.createSuggestionAdapter(getApplicationContext(), candidateWords,
														keyboardMode, candidateStrip.getWidth()));
							}
						} catch (Exception ex) {
							// Any failure drops the list, so the adapter update below is skipped.
							candidateWords = null;
						}
						if (candidateWords != null) {
							candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
									getApplicationContext(), candidateWords,
									keyboardMode, candidateStrip.getWidth()));
						}
					} else if (candidateWords.size() <= 0) {
						// No matches: the strip offers the typed word followed by a "Touch to add"
						// entry.
						candidateWords = null;
						candidateWords = new ArrayList<String>();
						candidateWords.add(currentWord2);
						candidateWords.add("Touch to add");
						candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
								getApplicationContext(), candidateWords,
								keyboardMode, candidateStrip.getWidth()));
					}

				} else {

					// A single empty string keeps the strip blank while it still has an adapter.
					ArrayList<String> wrds = new ArrayList<String>();
					wrds.add("");
					candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
							getApplicationContext(), wrds, keyboardMode,
							candidateStrip.getWidth()));
				}
			} catch (Exception ex) {
				// Any failure, for example candidateWords still being null, clears the word and
				// shows the empty bar in place of the suggestions.
				currentWord2 = "";
				suggestionLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			ArrayList<String> wrds = new ArrayList<String>();
			wrds.add("");
			candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
					getApplicationContext(), wrds, keyboardMode, candidateStrip.getWidth()));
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
				if (!currentWord2.equals("")) {

					currentWord2 = currentWord2.trim();
					currentWord2 = currentWord2 + " ";

					currentWord2 = currentWord2 + " | ";

					// "<s>" markers are rewritten to match the "-s-" token that is tested and left
					// out below.
					currentWord2 = currentWord2.replaceAll("<s>", "-s-");

					String sentenceWords[] = currentWord2.split(" ");
					String currentWord = "";
					String previousWord = "";

					previousWord = sentenceWords[sentenceWords.length - 2];
					if (sentenceWords.length >= 3) {
						currentWord = sentenceWords[sentenceWords.length - 3];
						HashSet<String> followers = dictionary.getFollowers(currentWord);
						ArrayList<String> words = new ArrayList<String>();

						// An unknown word has no followers, so candidateWords is left as it was.
						if (followers != null) {
							// words and counts come from iterating the same unchanged HashSet, so
							// their orders agree and counts.get(i) belongs to words.get(i).
							ArrayList<Integer> counts = new ArrayList<Integer>();
							Iterator<String> itt = followers.iterator();
							words.addAll(followers);
							wordCounts = new HashMap<String, Integer>();
							while (itt.hasNext()) {
								String string = (String) itt.next();
								counts.add(dictionary.getCount(currentWord,
										string));
								if (!string.equals("-s-")) {
									wordCounts.put(string,
											dictionary.getCount(
													currentWord, string));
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
				if (!currentWord2.equals("")) {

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
											int iii = candidateWords
													.indexOf(key);

											if (!candidateWords
													.contains(CorrectionTable.corrections
															.get(i))) {
												candidateWords.add(iii + 1,
														CorrectionTable.corrections.get(i));
											}
										}
									}
								}
							} catch (Exception ex) {
							}

							candidateStrip
									.setAdapter(AppSettings
											.createSuggestionAdapter(getApplicationContext(), candidateWords,
													keyboardMode, candidateStrip.getWidth()));

						}

					} else {

							// An empty prediction list switches to the empty bar and clears the
							// word.
							currentWord2 = "";
							suggestionLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);

					}

				} else {
					currentWord2 = "";
					suggestionLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}

			} catch (Exception ex) {
				// A null candidateWords throws at the size check and ends up here.
				currentWord2 = "";
				suggestionLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			ArrayList<String> wrds = new ArrayList<String>();
			wrds.add("");
			candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
					getApplicationContext(), wrds, keyboardMode, candidateStrip.getWidth()));
			super.onPreExecute();
		}

	}

	/**
	 * The key code stored here is read by the swipe task in onRelease as the last character of the
	 * gesture.
	 */
	@Override
	public void onPress(int primaryCode) {
		AppSettings.currentKeyCode = primaryCode;
		keyboardView.dismissLangPopup();
		
		// Preview popups on the view are always turned off; when the preview setting and autoSpace
		// are both on, the view handles the code itself.
		if (AppSettings.keyPreviewEnabled && autoSpace) {
			keyboardView.setPreviewEnabled(false);
			keyboardView.handleKeyCode(primaryCode);
		} else {
			keyboardView.setPreviewEnabled(false);
		}
		if (AppSettings.soundEnabled) {
			playKeySound(primaryCode);
		}
		if (AppSettings.vibrationEnabled) {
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
						
						SuggestionEngine sse;

						@Override
						protected String doInBackground(Void... unUsed) {
							// The int key codes are cast to char, giving the gesture's previous
							// and last letters as one-character strings.
							String prev1 = String.valueOf((char) AppSettings.previousKeyCode);
							String curr1 = String.valueOf((char) AppSettings.currentKeyCode);

							// Only a pending swipe is matched; otherwise "" is returned and
							// nothing is committed.
							if (AppSettings.swipeSuggestionPending) {
								autoSpace2=true;
								ArrayList<String> wrdsT = AppSettings.getSwipeWords(curr1, prev1);

								String[] wrds = new String[wrdsT.size()];

								wrds = wrdsT.toArray(wrds);
								if (wrds.length > 0) {
									// The engine is built from the candidate words and given the
									// trace length and its lowercase characters; its own candidate
									// list also becomes candidateWords.
									sse = new SuggestionEngine(wrds);
									
									currentWord2 = sse
											.suggest(
													wrdsT,
													AppSettings.swipeTrace.length(),
													AppSettings.swipeTrace.toString().toLowerCase().toCharArray());
									candidateWords = sse.getCandidates();
									return currentWord2;
								}

							}
							return "";
						}

						@Override
						protected void onPostExecute(String result) {
							try {

								if (AppSettings.swipeSuggestionPending) {

									suggestionLayout.setVisibility(View.VISIBLE);
									candidateStrip.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);

									if (result.length() > 0) {
										
										
										if (AppSettings.showSuggestions) {
											suggestionLayout
													.setVisibility(View.VISIBLE);
											emptyLayout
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
									isShowingPopup = true;
									lastSuggestion = result;
									// When no swipe words were found, sse is null, so this line
									// throws and the catch below clears the pending flag and shows
									// the empty bar.
									ArrayList<String> st = sse.getCandidates();
									Iterator<String> itt = st.iterator();
									while (itt.hasNext()) {
										String string = (String) itt.next();
										Log.d("word", "st: " + string);
									}

									if (sse != null && st != null) {

										try {
											// Same dedupe and caps-layout correction insertion as
											// the prediction task, applied to the engine's
											// candidates.
											HashSet<String> hs = new HashSet<String>();
											hs.addAll(st);
											st.clear();
											st.addAll(hs);
											if (keyboardView.isCapsLayout()) {
												for (int i = 0; i < CorrectionTable.words.size(); i++) {
													String key = CorrectionTable.words
															.get(i);
													if (st.contains(key)
															|| st.contains(key
																	.toLowerCase())) {
														int iii = st
																.indexOf(key);
														
														if (!st.contains(CorrectionTable.corrections
																.get(i))) {
															st.add(iii + 1,
																	CorrectionTable.corrections
																			.get(i));
														}
													}
												}
											}
										} catch (Exception ex) {
										}

										candidateStrip.setAdapter(AppSettings.createSuggestionAdapter(
												KeyboardService.this, st, keyboardMode, candidateStrip
														.getWidth()));
									}
									// Clearing the flag keeps a later release from handling the
									// same swipe again.
									AppSettings.swipeSuggestionPending = false;
								} else {
									isShowingPopup = false;
								}
							} catch (Exception ex) {
								AppSettings.swipeSuggestionPending = false;
								isShowingPopup = false;
								currentWord2 = "";
								suggestionLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						protected void onPreExecute() {
							if (AppSettings.swipeSuggestionPending) {
								suggestionLayout.setVisibility(View.VISIBLE);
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
					if (AppSettings.useThreadPool) {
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

		// Shake detection starts with every input view and is stopped on the next key-up.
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
			
			// Prediction is turned off for every text field here; nothing in this method turns it
			// back on.
			isPredictionEnabled = false;
			if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				autoSpace2 = false;
				isPredictionEnabled = false;
			}
			// For e-mail fields with layout index 1, an English layout in mode 1 is loaded, and
			// englishLayoutActive makes onRelease skip swipe handling.
			if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
				if (AppSettings.keyboardLayoutIndex == 1) {
					englishLayoutActive = true;
					englishWasSelected = true;
					currentKeyboard = new LayoutKeyboard(getApplicationContext(),
							EmojiData.keyboardLayouts[AppSettings.keyboardLayoutIndex], cursorIndex, 1);
					keyboardView.setKeyboard(currentKeyboard);
				}
				autoSpace2 = false;

			} else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
				autoSpace2 = false;
				englishLayoutActive = false;
			} else if (variation != InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
					&& variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
				englishLayoutActive = false;
				autoSpace2 = false;
			}

			if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
				autoSpace2 = false;
				englishLayoutActive = false;
			}
			int autoCorrect = attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				autoSpace2 = false;
				englishLayoutActive = false;
				isFullscreenMode();
			}

			// The option is checked both with the package-qualified name "noMicrophoneKey" and
			// with the bare "nm".
			if (AppSettings.hasImeOption(getApplicationContext()
					.getPackageName(), "noMicrophoneKey", attribute)
					|| AppSettings.hasImeOption(null, "nm", attribute)) {
				isPredictionEnabled = false;
			}

			break;

		// Number, phone and date-time fields all load the numpass_querty layout in mode 0.
		case InputType.TYPE_CLASS_NUMBER:
			
			autoSpace2 = false;
			isPredictionEnabled = false;
			currentKeyboard = new LayoutKeyboard(getApplicationContext(),
					R.xml.numpass_querty, cursorIndex,0);
			keyboardView.setKeyboard(currentKeyboard);
			break;
		case InputType.TYPE_CLASS_PHONE:
			englishLayoutActive = false;

			isPredictionEnabled = false;

			currentKeyboard = new LayoutKeyboard(getApplicationContext(),
					R.xml.numpass_querty, cursorIndex,0);
			keyboardView.setKeyboard(currentKeyboard);
			
			break;

		case InputType.TYPE_CLASS_DATETIME:

			currentKeyboard = new LayoutKeyboard(getApplicationContext(),
					R.xml.numpass_querty, cursorIndex,0);
			keyboardView.setKeyboard(currentKeyboard);
			isPredictionEnabled = false;

			break;
		}


		// With caps lock on, any pending one-shot shift is dropped.
		if (AppSettings.isCapsLock())
		{
			AppSettings.shiftPending = false;
		}

		// The action bits are masked out of imeOptions; fields whose action is go, search, send,
		// next or done never get the automatic shift below.
		int imeOptionsAction = 0x400000ff & getCurrentInputEditorInfo().imeOptions;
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
				// Nothing before the cursor: start with shift on when auto capitalization is set.
				if (AppSettings.capitalizationMode == 1 && (AppSettings.autoCapitalization && autoSpace2)) {
					isEmojiMode = false;
					isShifted = false;
					
					// Sends Android's shift key code (-1) through onKey, with a twelve-entry code
					// array, as if shift had been pressed.
					onKey(-1, new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1	});
				}
			}
		}

		// A new dictionary is created and loaded in the background on every input view.
		dictionary = new SuggestionDictionary(getApplicationContext());

		if (AppSettings.useThreadPool) {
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
	 * key-up also stops shake detection and clears composingText2.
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
			        	if(AppSettings.searchActive)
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
		
		composingText2="";

		return super.onKeyUp(keyCode, event);
	}

	/** Orders words by length, then alphabetically.*/
	public class StringLengthComparator implements Comparator<String> {
		/**
		 * compareTo is case-sensitive, so among words of equal length "Zoo" sorts before "ant".
		 */
		@Override
		public int compare(String x, String y) {
			if (x.length() > y.length()) {
				return 1;
			}
			if (x.length() < y.length()) {
				return -1;
			}
			return x.compareTo(y);

		}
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
	 * preferenceHelper.vibrate. Each path is skipped when its object is null.
	 */
	public void performVibrate() {
		if (this.hapticDuration < 0 ) {
			if (keyboardView != null)
				keyboardView.performHapticFeedback(3, 2);
		}
		else
			if (preferenceHelper != null)
				preferenceHelper.vibrate(this.hapticDuration);
	}
}
