/*
 * Runs the keyboard as an input method service that swaps several panels over or in place of the
 * key view: a menu popup, a layout chooser, emoji grids and an editor layout. The menu and tab
 * handlers all work on the same animated panel, the same grid container and the single emojiGrid
 * field. Each handler therefore first hides or removes whatever the others may have shown, then
 * adds its own view. Keyboards are built from resource tables indexed by AppSettings.layoutIndex
 * or AppSettings.alternateLayoutIndex. After each swap, some special keys have their icons cleared
 * before the view redraws.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.seltetra.keyboard.language.adapter.ButtonGridAdapter;
import com.seltetra.keyboard.language.adapter.EmojiAdapter;
import com.seltetra.keyboard.language.receivers.RepeatTouchListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives key events from the keyboard view as its action listener and colour changes through
 * ColorChangeListener. Most of the view fields are expected to be assigned before any of the
 * handlers below run, since none of them check for null.
 */
@SuppressLint("NewApi")
public class KeyboardService extends InputMethodService
        implements
        KeyboardView.OnKeyboardActionListener, ColorChangeListener {


    /**
     * These three layouts are static, so every instance of the service and every handler reads and
     * writes the same views.
     */
    static LinearLayout candidateLayout;
    static FrameLayout containerFrame;
    static LinearLayout clipboardLayout;
    View rootView;
    /**
     * Subtracted from the key view height when sizing emoji grids, so the grid leaves this many
     * pixels free at the bottom.
     */
    int bottomPadding;


    /**
     * Static and true at start; the Template menu button sets it to false, and nothing shown here
     * sets it back.
     */
    static boolean autoSpace = true;

    boolean isAlternateLayout;
    boolean isPredictionEnabled;
    Drawable keyDrawable;
    private int[] colorTable;
    private int[] digitKeyCodes;
    private int[] deleteKeyCodes;
    private int[] enterKeyCodes;
    private int[] emojiKeyCodes;
    private int[] symbolPressedIcons;
    private int[] emojiPressedIcons;
    private int[] emojiUnpressedIcons;
    private int[] keyBackgrounds;
    private int[] emojiUnpressedBackgrounds;
    private int[] artPressedBackgrounds;
    private int[] closePressedBackgrounds;
    private int[] punctKeyCodes;


    /**
     * Replaced on every layout swap; clearKeyIcons and the editor loop act on the keys of
     * whichever keyboard this currently holds.
     */
    private LayoutKeyboard currentKeyboard;
    private CustomKeyboardView keyboardView;
    /**
     * Used only by the Speak menu button, which passes it the language tag.
     */
    private b.a.b.c.g handwritingRecognizer;

    LinearLayout candidateContainer;
    LinearLayout bottomBar;
    /**
     * Hosts the menu popup and the layout chooser, one at a time; each of them clears its children
     * before adding its own view.
     */
    private RelativeLayout animatedPanel;
    RelativeLayout customTextOptionPad;

    RelativeLayout emptyView;
    SharedPreferences.Editor prefsEditor;

    ImageButton emojiButton;
    ImageButton deleteButton;
    ImageButton settingsButton;
    ImageButton backspaceButton;
    View alternateKeyboard;
    ListView candidateList;
    LinearLayout optionsLayout;

    private static boolean panelFlag;

    private RelativeLayout gridContainer;

    boolean isMenuShown;
    /**
     * Added to the key view height when sizing the chooser panel and the emoji grids, so a value
     * of 0 makes them match the keyboard.
     */
    int cursorPosition;
    /**
     * Passed as the third argument to every LayoutKeyboard built here.
     */
    int cursorIndex = 0;
    boolean capsLockPending = false;
    int selectedIndex = 0;
    /**
     * The one emoji grid that tab handlers swap in and out of gridContainer; it is replaced by a
     * new GridView on each tab change.
     */
    GridView emojiGrid = null;
    EmojiAdapter gridAdapter;
    boolean isEmojiMode;
    boolean isActive;
    /**
     * Rebuilt as a fresh list on each tab change, holding generated names such as "f1" to "f116".
     */
    ArrayList<String> emojiNames;


    /**
     * Public and static, so code outside this service can read the current shift state.
     */
    public static boolean isShifted;
    NinePatchDrawable keyBackground, keyBackgroundAlt;


    /**
     * Paired with keyboardIds: applyEditorLayout loads from this table and applyKeyboardLayout
     * from the other, both at AppSettings.layoutIndex.
     */
    int[] capsLayoutIds;
    int[] keyboardIds;

    boolean isDialogShowing;
    Dialog dialog;


    /**
     * Inflates the menu view, wires each of its buttons, and clears any open pad, bottom bar or
     * emoji grid. It then shows the menu in animatedPanel at the key view's height and sets
     * isMenuShown.
     */
    private void showMenuPopup() {
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.menu_poup_kb_green, null);
        view.findViewById(R.id.btnLanguage).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                showKeyboardView();
                isMenuShown = false;


            }
        });

        view.findViewById(R.id.btnTheme).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isMenuShown = false;

                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
                // service rather than an activity.
                Intent intent12 = new Intent(getApplicationContext(),
                        SliderThemeActivity.class);
                intent12.putExtra("fromKbd", true);
                intent12.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent12);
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

            public void onClick(View arg0) {
                isMenuShown = false;


                // Hides the candidate strip and shows the clipboard layout, then removes every
                // panel that could cover the keys before the editor keyboard appears.
                candidateLayout.setVisibility(View.GONE);
                clipboardLayout.setVisibility(View.VISIBLE);


                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);

                }

                gridContainer.removeView(emojiGrid);
                gridContainer.removeView(alternateKeyboard);
                gridContainer.removeView(candidateList);
                candidateContainer.setVisibility(View.GONE);
                animatedPanel.setVisibility(View.GONE);
                customTextOptionPad.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);

                // Builds the editor keyboard with 1 as the last argument, whereas the normal
                // layouts in this file pass 0. Icons are then cleared before the keyboard is set
                // on the view.
                currentKeyboard = new LayoutKeyboard(getApplicationContext(), R.xml.editor, cursorIndex, 1);
                clearKeyIcons(true);
                keyboardView.setKeyboard(currentKeyboard);

                // Sets a global flag, so code outside this service can tell the editor layout is
                // active.
                AppSettings.editorMode = true;


                isMenuShown = false;
            }
        });

        view.findViewById(R.id.btnTemplate).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                isMenuShown = false;
                // Clears the two static flags before showTemplates runs; autoSpace stays false
                // until other code resets it.
                panelFlag = false;
                autoSpace = false;
                gridContainer.removeView(emojiGrid);
                gridContainer.removeView(alternateKeyboard);
                gridContainer.removeView(candidateList);
                candidateContainer.setVisibility(View.GONE);
                animatedPanel.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                showTemplates();

            }
        });

        view.findViewById(R.id.btnSpeak).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                try {

                    // Any exception thrown here, for example while handwritingRecognizer is unset,
                    // is caught and shown only as a toast reading "Error".
                    handwritingRecognizer.i(getLanguageTag());


                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.btnLayout).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Replaces the menu with the layout chooser inside the same animatedPanel.
                showNumberPopup();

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
        updateRecording();

        // The Speak button stays visible only while isPredictionEnabled is true.
        if (!isPredictionEnabled)
            view.findViewById(R.id.btnSpeak).setVisibility(View.GONE);

        if (customTextOptionPad.getVisibility() == View.VISIBLE) {
            customTextOptionPad.setVisibility(View.GONE);

        }
        customTextOptionPad.removeAllViews();

        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);

        }
        // Takes any emoji grid out of the container so it cannot show behind the menu.
        gridContainer.removeView(emojiGrid);


        candidateContainer.setVisibility(View.GONE);

        animatedPanel.setVisibility(View.VISIBLE);
        animatedPanel.removeAllViews();
        animatedPanel.setGravity(Gravity.LEFT);
        // Makes the panel as tall as the key view so the menu covers exactly the keyboard area.
        RelativeLayout.LayoutParams _Params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, keyboardView.getHeight()
        );


        animatedPanel.setLayoutParams(_Params);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        animatedPanel.setAnimation(anim);

        animatedPanel.addView(view);

        // Set only after the view is attached; every menu button except Speak and Layout clears it
        // again.
        isMenuShown = true;

    }

    /**
     * Hides the key view and shows a three-column grid of numbered buttons in animatedPanel. The
     * number of buttons depends on AppSettings.layoutIndex.
     */
    private void showNumberPopup() {
        animatedPanel.removeAllViews();
        // keyboardView.getHeight() is still read further down after this call; setting the view to
        // GONE does not change its height until the next layout pass.
        keyboardView.setVisibility(View.GONE);


        RelativeLayout.LayoutParams _Params;

        LinearLayout item = new LinearLayout(getApplicationContext());
        _Params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
        );
        _Params.setMargins(10, 0, 10, 15);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.popup_box_bg);
        item.setLayoutParams(_Params);


        // A local grid that shadows the emojiGrid field, so the field and gridContainer are left
        // untouched.
        GridView emojiGrid = new GridView(getApplicationContext());


        emojiGrid.setNumColumns(3);
        emojiGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        emojiGrid.setVerticalSpacing(15);


        ArrayList<String> nameList = new ArrayList<String>();
        // Index 0 gets five buttons, "1" to "5"; each index in the long list gets only "1"; any
        // other index gets "1" and "2". For example, index 13 shows a single button.
        if (AppSettings.layoutIndex == 0) {
            nameList.add("1");
            nameList.add("2");
            nameList.add("3");
            nameList.add("4");
            nameList.add("5");

        } else if (AppSettings.layoutIndex == 3 || AppSettings.layoutIndex == 13 || AppSettings.layoutIndex == 17 || AppSettings.layoutIndex == 21 || AppSettings.layoutIndex == 22 ||
                AppSettings.layoutIndex == 23 || AppSettings.layoutIndex == 27 || AppSettings.layoutIndex == 32 || AppSettings.layoutIndex == 37 || AppSettings.layoutIndex == 41 || AppSettings.layoutIndex == 42 || AppSettings.layoutIndex == 43 || AppSettings.layoutIndex == 44 || AppSettings.layoutIndex == 45) {
            nameList.add("1");
        } else {
            nameList.add("1");
            nameList.add("2");
        }


        ButtonGridAdapter gridAdapter = new ButtonGridAdapter(getApplicationContext(), nameList);
        emojiGrid.setAdapter(gridAdapter);

        item.addView(emojiGrid);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        item.setAnimation(anim);

        // For a key view 600 pixels high and a cursorPosition of 0, the panel is 600 pixels high.
        _Params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, keyboardView.getHeight() + cursorPosition);
        animatedPanel.setLayoutParams(_Params);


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
                // The emoji and backspace buttons each hide themselves and show the other. Both
                // then reset to tab 0 and send the same -5000 code to onKey with twelve -1
                // entries, so only the visible button differs.
                emojiButton.setVisibility(View.GONE);
                backspaceButton.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);
                isMenuShown = false;
                highlightTab(0, 0);
                onKey(-5000, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            }
        });

        backspaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiButton.setVisibility(View.VISIBLE);
                backspaceButton.setVisibility(View.GONE);
                containerFrame.setVisibility(View.GONE);
                isMenuShown = false;
                highlightTab(0, 0);
                onKey(-5000, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            }
        });

        // Despite its name, this button opens the theme activity with the same "fromKbd" extra the
        // menu's Theme button uses.
        deleteButton.setOnClickListener(new OnClickListener() {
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
            if (code == -978903 || code == -2264 || code == -1 || code == 32) {
                key.icon = null;
            } else if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                key.label = key.label;
            } else if (code == -5 || code == -4) {
                key.icon = null;
            }
        }
    }

    /**
     * Turns shift on only when the text is empty and auto-caps is enabled; any other input turns
     * it off. The state is written to isShifted, AppSettings.shifted and the view so that all
     * three agree.
     */
    private void updateShiftState(String text, char character) {


        if (text.length() <= 0 && AppSettings.isAutoCapsEnabled()) {
            isShifted = true;
            isEmojiMode = false;
            AppSettings.shifted = true;
            keyboardView.setShifted(true);
        } else {

            // Turning shift off also clears capsLockPending and sets isEmojiMode, while the
            // shifted branch clears isEmojiMode.
            isShifted = false;
            isEmojiMode = true;
            capsLockPending = false;
            AppSettings.shifted = false;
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
            CharSequence char1 = ic.getTextBeforeCursor(1, 0);


            char ch = char1.charAt(0);

            // Letters, control characters, digits and lone high surrogates skip the pair check and
            // fall through to the single delete. The log calls only record which class was
            // matched.
            if (Character.isLetter(ch)) {
                Log.d("main", "isLetter");

            } else if (Character.isISOControl(ch)) {
                Log.d("main", "isIsoCHar");

            } else if (Character.isDigit(ch)) {
                Log.d("main", "isDigit");

            } else if (Character.isHighSurrogate(ch)) {
                Log.d("main", "isHigh Surrogate");

            } else if (Character.isDefined(ch)) {
                Log.d("main", "isDefined");

                // A surrogate pair before the cursor is deleted as one character
                InputConnection ic1 = getCurrentInputConnection();
                // When only one character precedes the cursor, this returns that same character,
                // which is not a high surrogate, so one unit is deleted.
                CharSequence char2 = ic1.getTextBeforeCursor(2, 0);
                char ch1 = char2.charAt(0);
                boolean s = Character.isHighSurrogate(ch1);
                if (s) {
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

        String LANGUAGE_TAG = "en-US";


        return LANGUAGE_TAG;
    }

    /**
     * Rebuilds the grid with names "b1" to "b229" and EmojiData.bellEmojis, passing 2 as the
     * adapter's last argument. The flower, symbol and car methods below follow the same steps with
     * their own prefix, count, table and number.
     */
    private void showBellEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String strpref = "b";
        // The old grid must leave the container before emojiGrid is replaced; otherwise the
        // reference to it is lost while it is still attached.
        gridContainer.removeView(emojiGrid);
        for (int i = 1; i <= 229; i++) {
            emojiNames.add(strpref + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        // For a key view 600 pixels high, a bottomPadding of 50 and a cursorPosition of 0, the
        // grid is 550 pixels high.
        int lastPosition = (keyboardView.getHeight() - bottomPadding) + cursorPosition;
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lastPosition);
        emojiGrid.setLayoutParams(pLayoutParams);
        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.bellEmojis, 2);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }


    private void showFlowerEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String strpref = "f";
        gridContainer.removeView(emojiGrid);
        // Generates "f1" to "f116" for the flower table.
        for (int i = 1; i <= 116; i++) {
            emojiNames.add(strpref + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        int lastPosition = (keyboardView.getHeight() - bottomPadding) + cursorPosition;
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lastPosition);
        emojiGrid.setLayoutParams(pLayoutParams);

        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.flowerEmojis, 1);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }


    private void showSymbolEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String strpref = "s";
        gridContainer.removeView(emojiGrid);
        // Generates "s1" to "s206" for the symbol table, passing 4 as the adapter's last argument.
        for (int i = 1; i <= 206; i++) {
            emojiNames.add(strpref + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        int lastPosition = (keyboardView.getHeight() - bottomPadding) + cursorPosition;
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lastPosition);
        emojiGrid.setLayoutParams(pLayoutParams);
        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.symbolEmojis, 4);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);


    }


    private void showCarEmojis() {
        emojiNames = null;
        emojiNames = new ArrayList<String>();
        String strpref = "c";
        gridContainer.removeView(emojiGrid);
        // Generates "c1" to "c98" for the car table, passing 3 as the adapter's last argument.
        for (int i = 1; i <= 98; i++) {
            emojiNames.add(strpref + i);
        }
        emojiGrid = null;
        emojiGrid = new GridView(this);
        emojiGrid.setNumColumns(8);
        int lastPosition = (keyboardView.getHeight() - bottomPadding) + cursorPosition;
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, lastPosition);
        emojiGrid.setLayoutParams(pLayoutParams);
        gridAdapter = new EmojiAdapter(getApplicationContext(), emojiNames, EmojiData.carEmojis, 3);
        emojiGrid.setAdapter(gridAdapter);
        gridContainer.addView(emojiGrid);

    }


    /**
     * Loads the unshifted keyboard, then clears icons and redraws every key.
     * AppSettings.alternateLayoutIndex or AppSettings.layoutIndex must be in range for its table,
     * or this throws.
     */
    private void applyKeyboardLayout() {


        if (isAlternateLayout) {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, EmojiData.alternateLayouts[AppSettings.alternateLayoutIndex], cursorIndex, 0);
        } else {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, keyboardIds[AppSettings.layoutIndex], cursorIndex, 0);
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
    private void applyEditorLayout() {

        if (isAlternateLayout) {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, EmojiData.alternateShiftLayouts[AppSettings.alternateLayoutIndex], cursorIndex, 0);
        } else {
            currentKeyboard = new LayoutKeyboard(KeyboardService.this, capsLayoutIds[AppSettings.layoutIndex], cursorIndex, 0);
        }
        keyboardView.setKeyboard(currentKeyboard);
        // Clears the same set of key icons that clearKeyIcons handles, then redraws every key so
        // the change shows at once.
        List<Key> keyList = currentKeyboard.getKeys();
        for (Key key : keyList) {
            int code = Integer.parseInt("" + key.codes[0]);
            if (code == -978903 || code == -2264 || code == -1 || code == 32) {
                key.icon = null;
            } else if (code == -6003 || code == -6002 || code == -2831 || code == -2830) {
                key.label = key.label;
            } else if (code == -5 || code == -4) {
                key.icon = null;
            }
        }
        keyboardView.invalidateAllKeys();

    }
}
