/*
 * Turns key presses from a custom keyboard view into edits on the focused field, as an Android
 * input method service. onKey is the single dispatcher: negative codes switch layouts, drive a
 * text-editing pad (cursor moves, selection, copy, cut, paste), toggle an emoji grid, and handle
 * shift, enter and delete, while other codes are committed as characters. State carries across
 * calls in instance flags (isShifted, isEmojiMode, flagT, flagU, capsLockPending, isDialogShowing)
 * and in static KeyboardSettings values, and several cases call onKey(-1, ...) again to reuse the
 * shift logic. Typed characters are appended to currentText, which filters the suggestion adapter.
 * With phonetic input on, a space sends the last word to a remote transliteration request and
 * commits the reply.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.adapter.FilterableLanguageAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService
		implements KeyboardView.OnKeyboardActionListener, ColorChangeListener
{
	
	private LayoutKeyboard currentKeyboard;

	private CustomKeyboardView keyboardView;
	/**
	 * Set back to true whenever the emoji key is handled.
	 */
	static boolean autoSpace = true;


	public boolean autoSpace2 = true;
	/**
	 * When true, letters reaching the default branch are upper-cased before commit; the shift
	 * cases and the delayed release after a letter both change it.
	 */
	public static boolean isShifted = false;
	/**
	 * Characters typed since the last reset, used to filter the suggestion list: extended by each
	 * committed character, shortened by deletes, and cleared when wordResetPending is set.
	 */
	static String currentText = new String("");
	int cursorIndex = 0;
	int bottomPadding;
	private RelativeLayout gridContainer;
	static FrameLayout containerFrame = null;
	static LinearLayout candidateLayout = null;
	/**
	 * When true, the next character key empties currentText before anything else; the emoji key
	 * clears it without emptying.
	 */
	private static boolean wordResetPending = false;
	static LinearLayout clipboardLayout = null;
	LinearLayout bottomBar;

	View rootView;
	HorizontalListView candidateStrip;
	/**
	 * flagT marks a locked shift (caps lock) and flagU a numeric or symbol layout; either one
	 * stops delete from re-deciding auto-capitalization. flagW records whether the emoji grid is
	 * shown, and contextCaptured makes the text-before-cursor capture on delete run once.
	 */
	boolean flagF1, flagT, flagX, flagU, flagW, flagY, composingActive,
			contextCaptured, isEmojiMode;
	/**
	 * In shift mode 0 each shift press flips this: the first press locks shift and sets flagT, and
	 * the second unlocks it.
	 */
	boolean capsLockPending = false;
	int keyboardMode = 0;
	ListView suggestionList;
	FilterableLanguageAdapter suggestionAdapter;
	LinearLayout candidateContainer;
	/**
	 * composingText holds the word sent for transliteration; composingText2 receives the text
	 * before the cursor on the first captured delete.
	 */
	String lastSuggestion, currentWord,currentWord2, composingText,composingText2;
	/**
	 * Filled with every double-quoted string in the transliteration response, so the chosen word
	 * is found by its position.
	 */
	ArrayList<String> historyWords;

	GridView emojiGrid = null;
	EmojiAdapter gridAdapter;

	RelativeLayout emptyView;
	RelativeLayout customTextOptionPad;
	private RelativeLayout animatedPanel;

	ImageButton deleteButton;
	View alternateKeyboard;
	/**
	 * Cleared by several edit-pad keys.
	 */
	private Map<Keyboard.Key, View> keyViewMap;
	/**
	 * Indexed by KeyboardSettings.languageIndex to pick the letter layout when leaving numeric or
	 * symbol layouts.
	 */
	private int[] keyboardIds;

	boolean isShowingPopup,isDialogShowing ;
	private b.a.b.c.g handwritingRecognizer;
	private RelativeLayout candidateBar;
	/**
	 * Filled on the background thread with the response body and read afterwards on the main
	 * thread in onPostExecute.
	 */
	StringBuilder   composingBuffer;
	HttpURLConnection downloadConnection;
 	String  pendingText ;
	private int[] emojiKeyCodes;
	private int[] emojiUnpressedBackgrounds;

	/**
	 * pressedX counts transliterations triggered by consecutive spaces, and pressedY counts spaces
	 * typed while offline for phonetic input.
	 */
	int pressedX , pressedY;
	int savedPosition;
	SharedPreferences preferences ;
	NinePatchDrawable keyBackgroundPressed,keyBackgroundSelected,arrow1Drawable,arrow2Drawable;
	Drawable keyPressBackground,altDrawableThree,backIcon;
	private int[] digitKeyCodes;
	private int[] deleteKeyCodes;
	private int[] artKeyCodes;
	private int[] artPressedBackgrounds;
	private int[] keyBackgrounds;
	/**
	 * Calls the handwriting recognizer with this service and stops the shake detector if it is
	 * listening, after the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handwritingRecognizer != null) {
			handwritingRecognizer.j(this);
		}
		if (ShakeDetector.isListening()) {
			ShakeDetector.stop();
		}
		
		composingText2 ="";
		
		
	}
	private int[] borderColors;

	
	/**
	 * Only restyles the candidate bar; whether the view is shown is left entirely to the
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
				if(KeyboardSettings.portraitColorBackground){
					candidateBar.setBackgroundColor(KeyboardSettings.keyboardColor);
				}
				else {
					Bitmap b=BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()+"/"+"keyboard_image.png");


					if (b != null) {
						Drawable d = (Drawable) new BitmapDrawable(b);
						candidateBar.setBackgroundDrawable(d);
					}
				}


			} else {
				if(KeyboardSettings.landscapeColorBackground){

					candidateBar.setBackgroundColor(KeyboardSettings.keyboardColor);
				}
				else {
					Bitmap b=BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()+"/"+"keyboard_image_land.png");
					if (b != null) {
						Drawable d = (Drawable) new BitmapDrawable(b);
						candidateBar.setBackgroundDrawable(d);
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
		flagF1 = false;
		// Every key first removes the emoji grid and shows the keyboard again. Closing the grid on
		// a second emoji press relies on this step.
		gridContainer.removeView(emojiGrid);
		keyboardView.setVisibility(View.VISIBLE);
		if (candidateContainer.getVisibility() == 0) {
			candidateContainer.setVisibility(8);
		}
		// A key arriving while skipNextKey is set is consumed: only the auto-capitalize shift is
		// applied, and the flag is cleared so the following key is handled normally.
		if (KeyboardSettings.skipNextKey) {
			if (KeyboardSettings.autoCapitalize) {
				isShifted = true;
				isEmojiMode = false;
				keyboardView.setShifted(isShifted);
			}
			keyboardView.invalidateAllKeys();
			KeyboardSettings.skipNextKey = false;

			return;
		}
		else{
			switch (primaryCode) {
			// Layout-switching cases all follow one pattern: build a LayoutKeyboard with
			// cursorIndex and mode 1, install it, clear key icons, then redraw. flagU marks that a
			// non-letter layout is showing.
			case -1763: {
				flagU = true;
				KeyboardSettings.keyHandled = true;
				// Languages 0 and 1 load the same layout here; any other index leaves
				// currentKeyboard unchanged.
				if (KeyboardSettings.languageIndex == 0) {
					this.currentKeyboard = 
							new LayoutKeyboard((Context) this,
									(int) R.xml.numeric_shift_querty, (int) this.cursorIndex, (int) 1);
				} else if (KeyboardSettings.languageIndex == 1) {
					this.currentKeyboard = 
							new LayoutKeyboard((Context) this,
									(int) R.xml.numeric_shift_querty, (int) this.cursorIndex, (int) 1);
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			case -1762: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			case -9789020: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty2, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -9789001: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty2, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			// Keeps the current layout and only locks shift: updateKeyboardLayout with isShifted,
			// isEmojiMode and flagT all set, the same state the first shift press in mode 0
			// produces.
			case -978903: {
				KeyboardSettings.keyHandled = true;
				this.updateKeyboardLayout();
				this.isShifted = true;
				this.isEmojiMode = true;
				this.flagT = true;
				break;
			}
			case -978902: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty1, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -978901: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -99255: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -97890: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty1, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -972550: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty3, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -97255: {
				KeyboardSettings.keyHandled = true;
				flagU = true;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this, (int) R.xml.sym_querty3, (int) this.cursorIndex, (int) 1);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				break;
			}
			case -2264: {
				// backspace key of the text editing pad
				try {
					// Brings back the clipboard row in place of the candidate row before deleting.
					if (clipboardLayout.getVisibility() == 8) {
						candidateLayout.setVisibility(8);
						clipboardLayout.setVisibility(0);
					}
					isDialogShowing = false;

					// 5 is META_SHIFT_ON | META_SYM_ON, so the shift state sent when entering
					// selection mode is released and the delete does not extend a selection.
					getCurrentInputConnection().clearMetaKeyStates(5);

					// 67 is KeyEvent.KEYCODE_DEL, sent as a down and up pair.
					sendDownUpKeyEvents(67);
				} catch (Exception e) {
				}
				break;
			}
			case -2263: {
				try {
					isDialogShowing = false;
					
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
					isDialogShowing = false;
					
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
					isDialogShowing = false;
					
					getCurrentInputConnection().clearMetaKeyStates(5);
					
					getCurrentInputConnection().performContextMenuAction(android.R.id.cut);

				} catch (Exception e) {

				}
				break;
			}
			case -2260: {
				try {
					isDialogShowing = false;
					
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
					if (!isDialogShowing) {
						if (getCurrentInputConnection() != null) {
							CharSequence charSequence = getCurrentInputConnection()
									.getTextAfterCursor(1024, 0);
							if (!TextUtils.isEmpty(charSequence)) {
								// move the cursor to the end of the current line
								int selectionIndex;
								// The scan starts at 1, so a line break directly after the cursor
								// is skipped. With "ab" before the cursor and "cd\nef" after it,
								// the loop stops at 2, and 2 plus the 2 characters before gives 4,
								// just before the '\n'. With no break in the first 1024
								// characters, the index ends at the length of the fetched text.
								for (selectionIndex = 1; selectionIndex < charSequence
										.length(); selectionIndex++) {
									char charAt = charSequence.charAt(selectionIndex);
									if (charAt == '\n' || charAt == '\r') {
										break;
									}
								}
								int selectionIndex2 = selectionIndex;
								if (selectionIndex > charSequence.length()) {
									selectionIndex2 = charSequence.length();
								}
								try {
									CharSequence charSequence2 = getCurrentInputConnection()
											.getTextBeforeCursor(
													Integer.MAX_VALUE,
													0);
									if (!TextUtils.isEmpty(charSequence2)) {
										selectionIndex2 = selectionIndex2
												+ charSequence2.length();
									}
									getCurrentInputConnection().setSelection(
											selectionIndex2, selectionIndex2);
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
						isDialogShowing = true;
						ExtractedText extractedText = getCurrentInputConnection()
								.getExtractedText(new ExtractedTextRequest(), 1);
						// Extends the selection to the end of the extracted text while selection
						// mode is on.
						getCurrentInputConnection().setSelection(extractedText.selectionStart,
								extractedText.text.length());
						return;
					}
				} catch (Exception e2) {
				}
				break;
			}
			case -2258: {
				try {
					// 20 is KEYCODE_DPAD_DOWN.
					sendDownUpKeyEvents(20);
				} catch (Exception e) {

				}
				break;
			}
			case -2257: {

				try {
					// In selection mode this selects from the start of the text to the cursor;
					// otherwise it puts the cursor at the very start.
					if (isDialogShowing) {
						isDialogShowing = true;
						String beforeCursorText2 = getCurrentInputConnection()
								.getTextBeforeCursor(
										Integer.MAX_VALUE, 0)
								.toString();

						if (beforeCursorText2.length() > 0) {

							getCurrentInputConnection().setSelection(
									beforeCursorText2.length(), 0);
						}
					} else {

						getCurrentInputConnection().setSelection(0, 0);
					}
					keyViewMap.clear();
				} catch (Exception e2) {

				}

				break;
			}
			// Closes the edit pad and the other panels, rebuilds the letter keyboard with a
			// fade-in, resets the tracked shift state, then re-applies auto-capitalization for the
			// new position.
			case -2256: {

				try {
					isDialogShowing = false;
					
					getCurrentInputConnection().clearMetaKeyStates(5);

					animatedPanel.setVisibility(8);
					animatedPanel.removeAllViews();
					customTextOptionPad.setVisibility(8);
					customTextOptionPad.removeAllViews();
					bottomBar.setVisibility(8);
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
					int isAction = currentInputEditorInfo.imeOptions
							& (EditorInfo.IME_MASK_ACTION |
							EditorInfo.IME_FLAG_NO_ENTER_ACTION);
					boolean z = isAction == EditorInfo.IME_ACTION_SEARCH
							|| isAction == EditorInfo.IME_ACTION_GO
							|| isAction == EditorInfo.IME_ACTION_DONE
							|| isAction == EditorInfo.IME_ACTION_NEXT
							|| isAction == EditorInfo.IME_ACTION_SEND;
					if (!z) {
						// an empty field starts with a capital letter
						try {
							// charAt(0) throws on empty or null text, so the catch below is the
							// field-is-empty branch.
							getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
						} catch (Exception e) {
							if (KeyboardSettings.autoCapitalize && autoSpace2) {
								isEmojiMode = false;
								isShifted = true;
								int[] arrn = new int[]{-1, -1, -1, -1, -1, -1, -1,
										-1, -1, -1, -1, -1};
								// Reuses the shift handler by simulating a shift key press.
								onKey(-1, arrn);
							}
						}
					}
				} catch (Exception e) {

				}

				break;
			}
			case -2255: {
				try {

					CharSequence sb_textBeforeCursor = ic.getTextBeforeCursor(
							Integer.MAX_VALUE, 1);

					CharSequence sb_text = ic.getExtractedText(new ExtractedTextRequest(), 0).text;

					// The extracted text is longer than the text before the cursor only when the
					// cursor is not at the end, so the right arrow (22) is sent only when it can
					// move.
					if (sb_text.toString().length() != sb_textBeforeCursor.toString().length()) {
						sendDownUpKeyEvents(22);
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
					if (!isDialogShowing) {
						isDialogShowing = true;
						getCurrentInputConnection().sendKeyEvent(new KeyEvent(0, 59));
					} else if (isDialogShowing) {
						isDialogShowing = false;
						keyViewMap.clear();
						getCurrentInputConnection().clearMetaKeyStates(5);
					}
				} catch (Exception e) {

				}

				break;
			}
			case -2253: {
				try {


					CharSequence sb_textBeforeCursor = ic.getTextBeforeCursor(
							Integer.MAX_VALUE, 1);
					// The left arrow (21) is sent only when there is text before the cursor.
					if (sb_textBeforeCursor.toString().length() > 0) {

						sendDownUpKeyEvents(21);
					}

				}
				catch (Exception e ){

				}

				break;
			}
			case -2252: {
				try {


					isDialogShowing = false;
					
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
					sendDownUpKeyEvents(19);

				}
				catch (Exception e){

				}

				break;
			}

			case -2250: {
				try {

					CharSequence text = ic.getExtractedText(new ExtractedTextRequest(), 1).text;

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
				autoSpace = true;
				wordResetPending = false;

				// The first press swaps the keyboard for the emoji grid at category 0 and hides
				// the other panels. The next press only clears flagW, because the grid itself was
				// already removed at the top of onKey.
				if (!flagW) {
					// show the emoji grid in place of the keyboard
					flagW = true;
					flagF1 = true;
					KeyboardSettings.keyHandled = true;
					if (clipboardLayout.getVisibility() == View.GONE) {
						candidateLayout.setVisibility(8);
						clipboardLayout.setVisibility(0);
					}
					if (bottomBar.getVisibility() == 0) {
						bottomBar.setVisibility(8);
					}
					if (animatedPanel.getVisibility() == 0) {
						animatedPanel.setVisibility(8);
					}
					if (customTextOptionPad.getVisibility() == 0) {
						customTextOptionPad.removeAllViews();
						customTextOptionPad.setVisibility(8);
					}
					candidateContainer.setVisibility(0);
					KeyboardSettings.emojiCategory = 0;
					setupEmojiGrid();
					keyboardView.setVisibility(8);
					gridContainer.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in));
					gridContainer.addView(emojiGrid);
					return;
				}
				if (customTextOptionPad.getVisibility() == 0) {
					customTextOptionPad.removeAllViews();
					customTextOptionPad.setVisibility(8);
				}
				flagW = false;
				flagF1 = false;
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
				// When shift is a pending one-shot (isEmojiMode false), it is marked consumed and,
				// with auto-capitalize, released through the shift handler before the upper-case
				// suffix is committed.
				if (isShifted) {
					if(!isEmojiMode) {
						isEmojiMode = true;
						if(KeyboardSettings.autoCapitalize)
							onKey(-1,new int[] {-1, -1, -1, -1, -1,-1,-1, -1, -1, -1 , -1 ,-1});
					}
					ic.commitText(".COM", 1);
				} else {
					ic.commitText(".com", 1);
				}
				break;
			}
			// isEmojiMode false marks a one-shot shift that the next letter releases; true means
			// shift is off or locked.
			case -1: {
				KeyboardSettings.keyHandled = true;
				// Mode 0 cycles on capsLockPending: the first press locks shift
				// (updateKeyboardLayout, flagT), and the second restores the normal layout and
				// clears shift. Other modes simply flip isShifted, choosing applyEditorLayout for
				// shifted and applyKeyboardLayout for unshifted.
				if (KeyboardSettings.shiftMode == 0) {
					if (KeyboardSettings.autoCapitalize) {
						if (isShifted) {
							applyEditorLayout();
							isEmojiMode = false;
						} else {
							applyKeyboardLayout();
							isEmojiMode = true;
						}
						keyboardView.invalidateAllKeys();
					}
					if (!capsLockPending) {
						capsLockPending = true;
						updateKeyboardLayout();
						if (KeyboardSettings.tracksShiftState()) {
							KeyboardSettings.shiftState = true;
							keyboardView.setShifted(true);
						}
						isShifted = true;
						isEmojiMode = true;
						flagT = true;
					} else {
						capsLockPending = false;
						applyKeyboardLayout();
						if (KeyboardSettings.tracksShiftState()) {
							KeyboardSettings.shiftState = false;
							keyboardView.setShifted(false);
						}
						isShifted = false;
						isEmojiMode = true;
						flagT = false;
						keyboardView.invalidate();
						keyboardView.invalidateAllKeys();
						return;
					}
				} else {
					flagT = false;
					// In this mode a shift is always one-shot, so isEmojiMode is set to the
					// opposite of isShifted.
					isShifted = !isShifted;
					if (isShifted) {
						applyEditorLayout();
						isEmojiMode = false;
					} else {
						applyKeyboardLayout();
						isEmojiMode = true;
					}
					keyboardView.invalidateAllKeys();
					if (!KeyboardSettings.tracksShiftState()) {
						return;
					}
					if (isShifted) {
						isEmojiMode = false;
						KeyboardSettings.shiftState = true;
					} else {
						KeyboardSettings.shiftState = false;
						isEmojiMode = true;
					}
					keyboardView.setShifted(isShifted);
				}
				keyboardView.invalidate();
				return;
			}
			// Returns to the letter layout of the current language (mode 0) and re-applies caps
			// lock if flagT is set. For language 1 with auto-capitalize, an upper-case letter
			// before the cursor makes it run the shift handler once more.
			case -2831: {

				KeyboardSettings.keyHandled = true;
				flagU = false;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this,
								(int) this.keyboardIds[KeyboardSettings.languageIndex], (int) this.cursorIndex, (int) 0);
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				try {
					if (this.flagT) {
						this.updateKeyboardLayout();
						this.isEmojiMode = true;
						this.isShifted = true;
					}
					// charAt(0) throws on an empty field. Only that path can reach
					// applyEditorLayout below, and then only for language 1 without caps lock, so
					// an empty field starts with a one-shot shift.
					char c = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
					if (Character.isLetter(c) && Character.isUpperCase(c)) {
						if (!this.flagT) {
							if (KeyboardSettings.languageIndex == 1) {
								if (KeyboardSettings.autoCapitalize) {
									isEmojiMode=false;
									isShifted = false;
									onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
								}
							}
						}

					}
					break;
				} catch (Exception exception) {
					if (this.flagT) {
						break;
					}
					if (KeyboardSettings.languageIndex != 1) break;
					this.isShifted = true;
					this.isEmojiMode = false;
				}
				this.applyEditorLayout();
				break;

			}
			case -2830: {
				KeyboardSettings.keyHandled = true;
				flagU = false;
				this.currentKeyboard = 
						new LayoutKeyboard((Context) this,
								(int) this.keyboardIds[KeyboardSettings.languageIndex], (int) this.cursorIndex, (int) 0);
				// Language 0 is shown unshifted. For language 1 the shift handler runs starting
				// from the isShifted value set here.
				if (KeyboardSettings.languageIndex == 0) {
					this.isShifted = false;
					this.keyboardView.setShifted(this.isShifted);
				} else {
					if (KeyboardSettings.languageIndex == 1 && KeyboardSettings.autoCapitalize){
						this.isShifted = false;
						int[] arrn = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
						this.onKey(-1, arrn);
					}
					else {
						this.isShifted = true;
						int[] arrn = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
						this.onKey(-1, arrn);
					}
					this.keyboardView.invalidateAllKeys();
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				try {
					if (this.flagT) {
						this.updateKeyboardLayout();
						this.isEmojiMode = true;
						this.isShifted = true;
					}
					char c = getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
					if (Character.isLetter(c) && Character.isUpperCase(c)) {
						if (!this.flagT) {
							if (KeyboardSettings.languageIndex == 1) {
								if (KeyboardSettings.autoCapitalize) {
									isEmojiMode=false;
									isShifted = true;
									onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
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
				flagU = true;
				// Language 0 gets the Gujarati numeric layout and language 1 the plain one.
				if (KeyboardSettings.languageIndex == 0) {
					this.currentKeyboard = new LayoutKeyboard(this,
									R.xml.numeric_gujarati_querty, this.cursorIndex, 1);
				} else if (KeyboardSettings.languageIndex == 1) {
					this.currentKeyboard = 
									new LayoutKeyboard
											((Context) this, (int) R.xml.numeric_querty, (int) this.cursorIndex, (int) 1);
				}
				this.keyboardView.setKeyboard(this.currentKeyboard);
				this.clearKeyIcons(false);
				this.keyboardView.invalidateAllKeys();
				this.isShifted = false;
				break;
			}
			case -6003: {
				flagU = true;
				KeyboardSettings.keyHandled = true;
				if (KeyboardSettings.languageIndex == 0) {
					this.currentKeyboard = new LayoutKeyboard(this,
									R.xml.numeric_gujarati_querty, this.cursorIndex, 1);
				} else if (KeyboardSettings.languageIndex == 1) {
					this.currentKeyboard = 
									new LayoutKeyboard
											((Context) this, (int) R.xml.numeric_querty, (int) this.cursorIndex, (int) 1);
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
			case -4: {
				KeyboardSettings.keyHandled = true;

				if(clipboardLayout.getVisibility() == View.GONE) {
					candidateLayout.setVisibility(8);
					clipboardLayout.setVisibility(View.VISIBLE);
				}


				// IME_FLAG_NO_ENTER_ACTION is kept in the mask, so a field that sets it never
				// equals any action constant and gets a plain Enter from the default branch.
				EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
				int isAction = currentInputEditorInfo.imeOptions
						& (EditorInfo.IME_MASK_ACTION |
						EditorInfo.IME_FLAG_NO_ENTER_ACTION);
				switch (isAction) {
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
					// After a newline, auto-capitalize arms a one-shot shift unless caps lock is
					// on.
					if (flagT || !KeyboardSettings.autoCapitalize) {
						return;
					}
					isEmojiMode = false;
					isShifted = true;
					this.currentWord2 = "";
					KeyboardSettings.shiftState = true;
					this.applyEditorLayout();
					return;
				}
			}
			case Keyboard.KEYCODE_DELETE: {
				candidateLayout.setVisibility(8);
				if (clipboardLayout.getVisibility() == View.GONE) {
					clipboardLayout.setVisibility(0);
				}
				// Deleting right after a suggestion was picked removes the suggestion plus one
				// more character before it: for "hello" that is 6 characters. currentText is
				// shortened by the suggestion length and the list is filtered again.
				if (isShowingPopup) {
					isShowingPopup = false;
					getCurrentInputConnection().deleteSurroundingText(lastSuggestion.length() + 1, 0);
					Log.d("tmpString", "tmpstting + " +currentText);
					if(this.suggestionAdapter != null && containerFrame.getVisibility() == View.VISIBLE &&  currentText.length() > 0 ){
						suggestionList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(8);

						currentText = currentText.substring(0, currentText.length() - lastSuggestion.length());

						suggestionAdapter.getFilter().filter(getCurrentSentence());
					}



					// If the field is now empty, the suggestion filter restarts from an empty
					// string.
					if ((ic.getTextBeforeCursor(Integer.MAX_VALUE, 1).toString().length() == 0) && currentText.length() > 0  ) {

						if(this.suggestionAdapter != null ){
							currentText = "";
							suggestionAdapter.getFilter().filter(currentText);
						}



					}

					candidateStrip.setAdapter(new ArrayAdapter(getApplicationContext(),android.R.layout.simple_list_item_1));
					return;

				}

				KeyboardSettings.keyHandled = true;

				CharSequence sb_text = null;
				// If extracted text cannot be read, the catch deletes one character, or a
				// surrogate pair, straight from the text before the cursor.
				try {
					sb_text = ic.getExtractedText(new ExtractedTextRequest(), 0).text;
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
					} catch (Exception e3) {
					}
				}
				try {

					if(sb_text.toString().length() >= 1) {


						// c is read before deleting, so it is the character being removed.
						char c = ic.getTextBeforeCursor(1, 0).charAt(0);

						// On the first such delete, the text before the cursor is copied into
						// composingText2.
						if(!contextCaptured) {
							composingActive = true;

							composingText2 = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).toString();
 							contextCaptured = true;

						}




						if(this.suggestionAdapter != null && containerFrame.getVisibility() == View.VISIBLE &&  currentText.length() > 0 ){
							suggestionList.setVisibility(View.VISIBLE);
							emptyView.setVisibility(8);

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
						EditorInfo currentInputEditorInfo2 = getCurrentInputEditorInfo();
						int isAction2 = currentInputEditorInfo2.imeOptions
								& (EditorInfo.IME_MASK_ACTION |
								EditorInfo.IME_FLAG_NO_ENTER_ACTION);
						boolean z2 = isAction2 == EditorInfo.IME_ACTION_SEARCH
								|| isAction2 == EditorInfo.IME_ACTION_GO
								|| isAction2 == EditorInfo.IME_ACTION_DONE
								|| isAction2 == EditorInfo.IME_ACTION_NEXT
								|| isAction2 == EditorInfo.IME_ACTION_SEND || flagT || flagU;
						if (!z2 && KeyboardSettings.autoCapitalize) {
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
					sendDownUpKeyEvents(67);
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

				if (KeyboardSettings.languageIndex == 1
						&& KeyboardSettings.phoneticEnabled) {
					// Only a space with pressedX at 0 triggers a transliteration, and any other
					// key resets pressedX to 0. So with two spaces in a row, the second resets the
					// counter and is committed as a plain space.
					if (pressedX == 0 && primaryCode == 32) {
						NetworkChecker checker = NetworkChecker
								.getInstance(getApplicationContext());
						if (!checker.isOnline(getApplicationContext())) {

							// Counting from 0, the first two offline spaces only count up. From
							// the third on pressedY stays at 2, so each further offline space
							// shows the toast.
							if (pressedY == 2 || pressedY == 6
									|| pressedY == 12
									|| pressedY == 18) {
								Toast.makeText(getApplicationContext(),
										"Please Connect To internet! for Phonetic Language",
										Toast.LENGTH_SHORT).show();
								if (pressedY == 18) {
									pressedY = 0;
								}
							} else {
								pressedY++;
							}

						} else {

							composingText = "";
							historyWords.clear();
							currentWord = "" + ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
							// The word is the text after the last space; with no space,
							// lastIndexOf gives -1 and start 0 takes all of it. For "kem cho" it
							// is "cho", and four characters " cho" are deleted. The space key
							// itself is then committed by the code below before the reply arrives.
							int index = currentWord.lastIndexOf(" ");
							int start =  index + 1 ;
							composingText = currentWord.substring(start);
							ic.deleteSurroundingText(
									composingText.length() + 1, 0);

							new AsyncTask<Void, Void, Void>() {

								@Override
								protected void onPreExecute() {

								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										downloadConnection = null;
										final URL url = new URL(
												"https://www.google.com/inputtools/request");
										// The request body names the word and the
										// English-to-Gujarati transliteration, and the whole reply
										// is read character by character into composingBuffer.
										pendingText = "text=" + composingText
												+ "&ime=transliteration_en_gu";
										downloadConnection = (HttpURLConnection) url
												.openConnection();
										downloadConnection.setRequestMethod("GET");
										downloadConnection.setConnectTimeout(5000);
										downloadConnection.setReadTimeout(5000);
										downloadConnection.setDoOutput(true);
										downloadConnection.getOutputStream().write(
												pendingText.getBytes("UTF8"));
										BufferedReader in = new BufferedReader(
												new InputStreamReader(
														downloadConnection
																.getInputStream(),
														"UTF-8"));
										composingBuffer = new StringBuilder();
										int byte_count;
										while ((byte_count = in.read()) != -1) {
											composingBuffer.append((char) byte_count);
										}
									} catch (Exception e) {

									}
									return null;
								}

								@Override
								protected void onProgressUpdate(Void... values) {

								}

								@Override
								protected void onPostExecute(Void result) {

									// A failed request leaves composingBuffer unset, and string
									// concatenation turns null into the text "null".
									String string = "" + composingBuffer;
									String regex = "\"([^\"]*)\"";
									Matcher m = Pattern.compile(regex).matcher(
											string);
									while (m.find()) {
										historyWords.add(m.group(1));
									}

									try {
										// The third quoted string of the reply is taken as the
										// result. With fewer than three, the exception path
										// commits the original word and a space instead.
										KeyboardSettings.transliteratedWord = historyWords.get(2);
										// A result starting with a backslash and 'n' is committed
										// as a real newline followed by the rest of the word.
										if (KeyboardSettings.transliteratedWord.startsWith("\\n")) {
											String commited = KeyboardSettings.transliteratedWord
													.substring(2);
											ic.commitText("\n" + commited + " ", 1);
										} else {
											ic.commitText(""
													+ KeyboardSettings.transliteratedWord + " ", 1);
										}
										
										composingText = "";
										historyWords.clear();
										
									} catch (Exception e7) {
										ic.commitText(composingText + " ", 1);
										composingText = "";
										historyWords.clear();
									}

								}
							}.execute();

							pressedX++;

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

								}
							}, 500);

						}
					} else {
						pressedX = 0;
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
						if (!isEmojiMode) {
							int time = 0;
							if (KeyboardSettings.shiftMode == 1 && !flagT) {
								time = 10;
							}
							isEmojiMode = true;
							(new Handler()).postDelayed(new Runnable() {

								@Override
								public void run() {
									// The release happens only for language 1 with
									// auto-capitalize, either by resetting the tracked shift state
									// directly or by simulating a shift press.
									if (KeyboardSettings.languageIndex == 1) {
										if (KeyboardSettings.autoCapitalize) {
											if (KeyboardSettings.tracksShiftState()) {
												applyKeyboardLayout();
												isShifted = false;
												KeyboardSettings.shiftState = false;
												keyboardView.setShifted(false);
												keyboardView.invalidate();
												return;
											}
											int[] arrn = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
											onKey(-1, arrn);
										}
									}
								}
							}, time);
						}
					}
					if (KeyboardSettings.suggestionsEnabled && autoSpace2) {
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
				// auto-capitalize is on.
				if (primaryCode == 46 && KeyboardSettings.autoCapitalize && autoSpace2 ) {

					isShifted = true;
					KeyboardSettings.shiftState = true;
					isEmojiMode = false;
					applyEditorLayout();
				}
				if (KeyboardSettings.suggestionsEnabled && autoSpace2) {
					updateSuggestions(primaryCode, ic);

				}
				// Any lower-case ASCII letter from 'a' (97) to 'z' (122) clears the one-shot shift
				// marker.
				if (primaryCode >= 97 && primaryCode <= 122) {
					isEmojiMode = true;
				}
			}
			}
		}

	}
}
