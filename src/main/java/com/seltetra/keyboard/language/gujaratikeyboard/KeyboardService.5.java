/*
 * Input method service for a Gujarati keyboard that swaps its key grid with an emoji grid panel
 * and moves between several language modes. Changes come in through applyModeTransition, which
 * fades out the animated panel, hands off to one reset or language-mode method, then empties that
 * panel. Each of those methods clears the panel flags, first calls its own onKey with code -2830,
 * hides the bottom bar and candidate container, shows the keyboard view again, and removes the
 * emoji grid. The language methods also write KeyboardState.languageMode and save it under
 * "flg_lang_change" before fading the keyboard in. Much of the state sits in static fields here
 * and in KeyboardState, so it outlives and is shared beyond any one service instance.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import base.app.core.handwriting.HandwritingRecognizer;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The lint suppression covers the whole class, and the class is both the KeyboardView's key
 * listener and a ColorChangeListener.
 */
@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener, ColorChangeListener {

   
    /**
     * Built in onCreate, so it is null until the service has been created.
     */
    private HandwritingRecognizer handwritingRecognizer;

    // State flags
    public static boolean isShifted = false;
    boolean isEmojiMode = false;
    boolean panelActive = false;
    boolean switchBackToEnglish = false;

    int bottomPadding;
    /**
     * The first entry is parsed from a hex string. The other seven hold -1, which as an ARGB int
     * is 0xFFFFFFFF.
     */
    public static int[] themeColors = new int[]{Color.parseColor("#3457df"), -1, -1, -1, -1, -1, -1, -1};

    private CustomKeyboardView keyboardView;
    private RelativeLayout gridContainer, animatedPanel, candidateBar;
    View rootView;

    LinearLayout candidateContainer, bottomBar, candidateStrip2;

    /**
     * Static, so these layouts are shared by every instance and stay set across service restarts
     * within the process; resetLanguageMode guards its use of them with a try block.
     */
    static LinearLayout candidateLayout, clipboardLayout;

    ImageButton emojiButton;
    ImageButton settingsButton;
    NinePatchDrawable keyBackgroundAlt;
    Drawable backgroundDrawable;

    int cursorIndex = 0;
    GridView emojiGrid = null;

    EmojiAdapter gridAdapter;
    private int[] marginTable;

    ArrayList<String> candidateWords;
    boolean panelOpened, englishWasSelected;

    SharedPreferences.Editor prefsEditor;
    int[] capsLayoutIds;

    /**
     * Comparator for sorting strings by length
     */
    public class StringLengthComparator implements Comparator<String> {
        /**
         * Orders shorter strings first and breaks length ties lexicographically, so equal-length
         * distinct strings never compare as 0.
         */
        @Override
        public int compare(String lhs, String rhs) {
            // For example "ab" against "abc" returns 1 only if lhs is longer; here lhs is shorter,
            // so -1. "ab" against "ac" has equal length and falls to compareTo, giving a negative
            // value.
            if (lhs.length() > rhs.length()) return 1;
            else if (lhs.length() < rhs.length()) return -1;
            else return lhs.compareTo(rhs);
        }
    }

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
        bottomBar.setVisibility(View.GONE);
        candidateContainer.setVisibility(View.GONE);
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
        bottomBar.setVisibility(View.GONE);
        candidateContainer.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);

        // panelActive was cleared just above, so the test always passes on that term; the extra
        // onKey(-1) call happens only for layout 1 with caps enabled.
        if (!panelActive && KeyboardState.keyboardLayout == 1 && KeyboardState.capsEnabled) {
            isEmojiMode = false;
            isShifted = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }



    public void setLanguageMode2() {
        panelOpened = false;
        panelActive = false;
        onKey(-2830, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        candidateContainer.setVisibility(View.GONE);
        KeyboardState.languageMode = 2;

        // panelActive was set false a few lines up, so this block always runs. Caps on sends
        // onKey(-1); otherwise the layout is reapplied directly.
        if (!panelActive) {
            boolean capsEnabled = KeyboardState.capsEnabled;
            isEmojiMode = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        // KeyboardState.useApply chooses between apply, which writes in the background, and
        // commit, which writes synchronously; commit's boolean result is ignored.
        prefsEditor.putInt("flg_lang_change", 2);
        if (KeyboardState.useApply) {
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
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        candidateContainer.setVisibility(View.GONE);
        KeyboardState.languageMode = 3;

        if (!panelActive) {
            boolean capsEnabled = KeyboardState.capsEnabled;
            isEmojiMode = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        prefsEditor.putInt("flg_lang_change", 3);
        if (KeyboardState.useApply) {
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
        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        candidateContainer.setVisibility(View.GONE);
        KeyboardState.languageMode = 4;

        if (!panelActive) {
            boolean capsEnabled = KeyboardState.capsEnabled;
            isEmojiMode = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        prefsEditor.putInt("flg_lang_change", 4);
        if (KeyboardState.useApply) {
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
        if (KeyboardState.keyboardLayout != 0) {
            switchBackToEnglish = false;
        } else if (KeyboardState.languageMode == 1 && englishWasSelected) {
            switchBackToEnglish = true;
        }

        bottomBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        gridContainer.removeView(emojiGrid);
        candidateContainer.setVisibility(View.GONE);
        KeyboardState.languageMode = 0;

        if (!panelActive) {
            boolean capsEnabled = KeyboardState.capsEnabled;
            isEmojiMode = false;
            isShifted = false;
            if (capsEnabled) {
                onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            } else {
                applyKeyboardLayout();
            }
        }

        prefsEditor.putInt("flg_lang_change", 0);
        if (KeyboardState.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        // Any exception here, for instance from a null list or layout, is swallowed so the fade-in
        // below still runs.
        try {
            candidateWords.clear();
            candidateLayout.setVisibility(View.GONE);
            clipboardLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        keyboardView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
    }

    public void updateLay2ButtonVisibility() {
        // Hides the button for the fourteen listed layouts. For example, layout 13 hides it, while
        // layout 5 makes it visible only if it was GONE.
        if (KeyboardState.keyboardLayout == 3 || KeyboardState.keyboardLayout == 13 || KeyboardState.keyboardLayout == 17 || KeyboardState.keyboardLayout == 21 ||
                KeyboardState.keyboardLayout == 22 || KeyboardState.keyboardLayout == 23 || KeyboardState.keyboardLayout == 27 || KeyboardState.keyboardLayout == 32 ||
                KeyboardState.keyboardLayout == 37 || KeyboardState.keyboardLayout == 41 || KeyboardState.keyboardLayout == 42 || KeyboardState.keyboardLayout == 43 ||
                KeyboardState.keyboardLayout == 44 || KeyboardState.keyboardLayout == 45) {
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
        // The icon tint from KeyboardState.iconColor is applied on every call, whichever branch
        // follows.
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardState.iconColor, PorterDuff.Mode.SRC_IN));

        // A pending switch is only consumed. It sets shift on and shows the keyboard, but changes
        // no layout and saves nothing.
        if (KeyboardState.languageSwitchPending == 1) {
            KeyboardState.languageSwitchPending = 0;
            candidateContainer.setVisibility(View.GONE);
            isEmojiMode = false;
            isShifted = true;
            keyboardView.setVisibility(View.VISIBLE);

        } else {
            candidateContainer.setVisibility(View.GONE);
            keyboardView.refreshKeyPaints();

            // Only modes 0 and 1 change the layout and name. Modes 2 to 4 fall through and are
            // just saved and repainted.
            switch (KeyboardState.languageMode) {
                case 0:
                    KeyboardState.keyboardLayout = 0;
                    resetToKeyboard();
                    KeyboardState.languageName = "Gujarati";
                    candidateStrip2.setVisibility(View.GONE);
                    break;
                case 1:
                    KeyboardState.keyboardLayout = 1;
                    resetToKeyboard();
                    KeyboardState.languageName = "English";
                    candidateStrip2.setVisibility(View.VISIBLE);
                    break;
            }

            prefsEditor.putInt("flg_lang_change", KeyboardState.languageMode);
            if (KeyboardState.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }

            // Cleared again in this branch, so any pending value other than 1 is also reset to 0.
            KeyboardState.languageSwitchPending = 0;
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
                KeyboardService.this.updateRecording();
            }
        });
    }

}
