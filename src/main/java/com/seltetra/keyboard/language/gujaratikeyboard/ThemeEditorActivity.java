/*
 * Drives a keyboard theme editor: the user picks a background photo or colour per orientation, a
 * key label colour and font, and key opacity. Each choice is saved to shared preferences and
 * mirrored in static KeyboardSettings fields. onCreate binds the views, loads the key and top-bar
 * drawables from resources or a downloaded theme folder, and wires listeners that all share one
 * preferences editor. Most changes save first, show a wait dialog, redraw the preview after 2
 * seconds and dismiss it after 3. Camera or gallery photos are downsampled, rotated and saved to
 * tempPhotoFile before a crop screen runs, and its result reloads the preview.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ninepatch.NinePatchHelper;

import com.gc.materialdesign.utils.OnOperItemClickL;
import com.gc.materialdesign.views.NormalListDialog;
import com.seltetra.keyboard.language.adapter.ColorGridAdapter;
import com.seltetra.keyboard.language.adapter.FontAdapter;
import com.seltetra.keyboard.language.color.ColorPickerDialog;
import com.seltetra.keyboard.language.color.ColorPickerDialog.ColorPickerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * TargetApi only quiets lint about newer API use. Each call that needs JELLY_BEAN is still chosen
 * at run time by the SDK_INT checks in the drawing methods.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ThemeEditorActivity extends Activity {
    /**
     * Set in onCreate to temp_photo.jpeg in the external storage root when it is mounted, or in
     * the app files dir otherwise. The camera app writes into it, and both image paths in
     * onActivityResult overwrite it with the processed JPEG before opening the crop screen. Being
     * static, it is reachable as ThemeEditorActivity.tempPhotoFile.
     */
    public static File tempPhotoFile;
    /**
     * Labels for the font strip. populateFontNames replaces this list before FontAdapter is built,
     * and a tapped position becomes KeyboardSettings.currentFontStyle.
     */
    ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Text labels laid over the key buttons. applyTypefaceAndColors gives each of them the current
     * typeface and KeyboardSettings.textColorCode, so a new label must be bound in bindViews and
     * added to both loops there.
     */
    TextView labelQ, labelW, labelE, labelR, labelT, labelY, labelU, labelI, labelO, labelP;
    TextView labelP1, labelP2, labelA, labelS, labelD, labelF, labelG, labelH, labelJ;
    TextView labelK, labelL, labelL1, labelL2, labelL3, labelZ, labelX, labelC, labelV;
    TextView labelB, labelN, labelM, labelDot, labelComma, labelNum, percentText;
    /**
     * Key buttons of the preview. They are all handed the same keyBackground instance, so the
     * single setAlpha call in applyTypefaceAndColors changes the opacity of every key at once.
     */
    ImageButton keyQ, keyW, keyE, keyR, keyT, keyY, keyU, keyI, keyO, keyP;
    ImageButton keyP1, keyP2, keyA, keyS, keyD, keyF, keyG, keyH, keyJ;
    ImageButton keyK, keyL, keyL1, keyL2, keyL3, keyZ, keyX, keyC, keyV;
    ImageButton keyB, keyN, keyM, keyDot, keyComma, keyNum, keySpace, keyEnter;
    ImageButton keyDelete, menuButton, closeButton, emojiButton, searchButton, keyShift;
    ImageButton galleryButton, cameraButton, changeButton, clearButton;
    ImageButton settingsButton;
    /**
     * Scratch params rebuilt by applyOrientationWeights. A fresh object is made for each of the
     * two panels so they never share one weight value.
     */
    LinearLayout.LayoutParams rowLayoutParams;
    ImageButton portraitButton, landscapeButton;
    ImageButton colorButton, bgButton, opacityButton;
    /**
     * Orientation being edited. It picks which preference keys, KeyboardSettings flags and saved
     * image file (keyboard_image.png or keyboard_image_land.png) the handlers touch, and
     * BackgroundApplyTask reads it on its worker thread.
     */
    boolean isLandscape = false;
    /**
     * Theme position passed to the KeyboardSettings theme calls in BackgroundApplyTask; onCreate
     * ends up loading it from the tmpPos preference.
     */
    int themeIndex = 0;
    /**
     * Working label colour. bindViews overwrites the yellow start value with
     * KeyboardSettings.textColorCode, the text colour picker opens on it, and applyTextColor
     * copies it back into the shared setting.
     */
    int textColor = Color.YELLOW;
    /**
     * Palette of 37 packed ARGB ints used by both colour strips; colours with the top alpha bit
     * set read as negative ints. Both strips treat position 0 as the button that opens the custom
     * colour picker, so entry 0 is never applied and every other list position maps straight to
     * the same index here.
     */
    final int[] colorPalette = new int[]{0, -14521120, -1092784, -1294214, -5552196, -12627531, -14575885,
            -10011977, -14273992, -8825528, -16611119, -16742021, -16757440, -13154481, -10453621, -16728876,
            -12434878, -10354454, -11922292, -6381922, -8825528, -2937041, -12756226, -12232092, -14983648,
            -37120, -10011977, -8708190, -16725933, -16540699, -720809, -769226, -16742021, -2818048,
            -16752540, -14606047, -16728155};
    /**
     * Background colour the custom picker opens on. The palette strip and the picker both update
     * it together with KeyboardSettings.defaultBgColor.
     */
    int bgColor = Color.BLACK;
    /**
     * Parallel to topBgDrawableIds; both arrays have eight entries and are indexed by
     * selectedThemeNo.
     */
    int[] keyDrawableIds = new int[]{R.drawable.key_unpresed10, R.drawable.key_unpresed20,
            R.drawable.key_unpresed30, R.drawable.key_unpresed40, R.drawable.key_unpresed50,
            R.drawable.key_unpresed60, R.drawable.key_unpresed70, R.drawable.key_unpresed80};
    int[] topBgDrawableIds = new int[]{R.drawable.top_bg10, R.drawable.top_bg20,
            R.drawable.top_bg30, R.drawable.top_bg40, R.drawable.top_bg50,
            R.drawable.top_bg60, R.drawable.top_bg70, R.drawable.top_bg80};
    /**
     * Panels toggled by the tab buttons. keyboardPreviewLayout and buttonLayout are also resized
     * by weight in applyOrientationWeights.
     */
    RelativeLayout keyboardPreviewLayout, buttonLayout, opacityLayout;
    RelativeLayout fontColorLayout;
    /**
     * Attached to chooseBgButton in onCreate; it opens the same camera or library chooser that
     * changeButton opens.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPhotoChooser();
        }
    };
    /**
     * Resets the background of the current orientation only: its colour-changed flag goes back to
     * false and its colour set id to 0, both in memory and in preferences. BackgroundApplyTask
     * then restores the theme image off the main thread and redraws.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isLandscape) {
                KeyboardSettings.isPortraitBgColorChanged = false;
                prefsEditor.putBoolean("ispotraitbgcolorchange", false);
            } else {
                KeyboardSettings.isLandscapeBgColorChanged = false;
                prefsEditor.putBoolean("islandscapebgcolorchange", false);
            }

            if (!isLandscape) {
                KeyboardSettings.backgroundColorSetId = 0;
                prefsEditor.putInt("backgroundColorsetid", 0);
            } else {
                KeyboardSettings.backgroundColorSetIdLand = 0;
                prefsEditor.putInt("backgroundColorsetidLand", 0);
            }

            if (KeyboardSettings.useApply)
                prefsEditor.apply();
            else
                prefsEditor.commit();

            // The photo reminder alarm is cancelled when at least one orientation has no photo, so
            // it survives only when both isPhotoSet and isLandscapePhotoSet are true.
            if (!KeyboardSettings.isPhotoSet || !KeyboardSettings.isLandscapePhotoSet)
                cancelNotification();
            // With useApply set the task runs on the shared thread pool; otherwise execute puts it
            // on the default serial executor, where it waits behind any other AsyncTask queued
            // that way.
            if (KeyboardSettings.useApply)
                new BackgroundApplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new BackgroundApplyTask().execute();
            // The select-photo panel is shown at once; onPostExecute sets the panels again from
            // the flags after the reset finishes.
            changePhotoLayout.setVisibility(View.GONE);
            selectPhotoLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Read in onCreate from the NotificationFlg extra. When true, leaving the screen reschedules
     * the daily photo reminder alarm in onBackPressed and onDestroy.
     */
    boolean fromNotification;
    SharedPreferences prefs;
    AdManager adManager;
    InterstitialLoader interstitialAd;
    /**
     * Nine-patch used as the background of every key. For a resource theme it comes from
     * keyDrawableIds; for a downloaded theme it is built from a decoded PNG. Its alpha tracks
     * KeyboardSettings.keyTransparency.
     */
    NinePatchDrawable keyBackground;
    /**
     * Top bar background drawn on weightLayout. Its alpha follows
     * KeyboardSettings.topBgTransparency, which the seek bar derives from the key opacity.
     */
    Drawable topBgDrawable;
    /**
     * Icon drawables fetched again on every applyTypefaceAndColors call and tinted with the label
     * colour before being set as view backgrounds.
     */
    Drawable closeDrawable, menuDrawable, emojiDrawable, searchDrawable,
            shiftDrawable, backDrawable, spaceDrawable, enterDrawable;
    ImageView previewImage, deleteIcon, shiftIcon, spaceIcon, enterIcon;
    RelativeLayout imageBgLayout;
    LinearLayout selectPhotoLayout, changePhotoLayout;
    ImageButton chooseBgButton;


    /**
     * Shows a three-item dialog for taking a photo, picking one from the library or cancelling.
     * The photo, colour and orientation buttons are made unclickable while it is up; both the
     * dismiss listener and the item handler turn them back on. Taking or picking a photo continues
     * in onActivityResult with request codes 99 and 98.
     */
    private void showPhotoChooser() {
        final String[] items = new String[]{"Take Photo", "Choose from Library", "Cancel"};
        disableButtons();
        final NormalListDialog dialog = new NormalListDialog(this, items);
        dialog.title("Select Photo!")
                .titleBgColor(getResources().getColor(R.color.Dialog_title_bg_color))
                .showAnim("a").dismissAnim("b").show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableButtons();
            }
        });
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                try {
                    // Items are matched by their label text, so renaming an entry in items must be
                    // matched here or a tap on it does nothing but re-enable the buttons.
                    if (items[position].equals("Take Photo")) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes into tempPhotoFile through a content URI. The
                        // authority must equal a FileProvider declared for this package and the
                        // file's folder must be one of its configured paths; otherwise
                        // getUriForFile throws IllegalArgumentException and the catch below shows
                        // the toast.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getApplicationContext(),
                                        getApplicationContext().getPackageName()
                                                + ".my.package.name.provider",
                                        tempPhotoFile));
                        startActivityForResult(takePictureIntent, 99);
                        dialog.dismiss();
                    } else if (items[position].equals("Choose from Library")) {
                        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        choosePictureIntent.setType("image/*");
                        startActivityForResult(choosePictureIntent, 98);
                        dialog.dismiss();
                    } else if (items[position].equals("Cancel")) {
                        changePhotoLayout.setVisibility(View.VISIBLE);
                        selectPhotoLayout.setVisibility(View.GONE);

                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Not Supported Device", Toast.LENGTH_LONG).show();
                }
                // Runs after every item, even when starting the activity failed, so this dialog
                // never leaves the buttons disabled.
                enableButtons();
            }
        });
    }

    /**
     * Switches to the change-photo panel when the background colour flag of the current
     * orientation is set; it never hides that panel. The first clause adds nothing the other two
     * don't cover, since both flags set means the current one is set. Example: portrait flag true,
     * landscape flag false, isLandscape true gives false, so the panels stay as the caller left
     * them.
     */
    private void updateChangePhotoVisibility() {
        boolean showChange = (KeyboardSettings.isPortraitBgColorChanged && KeyboardSettings.isLandscapeBgColorChanged)
                || (KeyboardSettings.isPortraitBgColorChanged && !isLandscape)
                || (KeyboardSettings.isLandscapeBgColorChanged && isLandscape);
        if (showChange) {
            changePhotoLayout.setVisibility(View.VISIBLE);
            selectPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts keyBackground on the preview keys and topBgDrawable on the top bar. The keys share one
     * drawable object, so a change to its alpha shows on all of them.
     */
    private void applyKeyBackgrounds() {
        // setBackground exists from JELLY_BEAN (API 16); older devices use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyQ.setBackground(keyBackground);
            keyW.setBackground(keyBackground);
            keyE.setBackground(keyBackground);
            keyR.setBackground(keyBackground);
            keyT.setBackground(keyBackground);
            keyY.setBackground(keyBackground);
            keyU.setBackground(keyBackground);
            keyI.setBackground(keyBackground);
            keyO.setBackground(keyBackground);
            keyP.setBackground(keyBackground);
            keyP1.setBackground(keyBackground);
            keyP2.setBackground(keyBackground);
            keyA.setBackground(keyBackground);
            keyS.setBackground(keyBackground);
            keyD.setBackground(keyBackground);
            keyF.setBackground(keyBackground);
            keyG.setBackground(keyBackground);
            keyH.setBackground(keyBackground);
            keyJ.setBackground(keyBackground);
            keyK.setBackground(keyBackground);
            keyL.setBackground(keyBackground);
            keyL1.setBackground(keyBackground);
            keyL2.setBackground(keyBackground);
            keyL3.setBackground(keyBackground);
            keyZ.setBackground(keyBackground);
            keyX.setBackground(keyBackground);
            keyC.setBackground(keyBackground);
            keyV.setBackground(keyBackground);
            keyB.setBackground(keyBackground);
            keyN.setBackground(keyBackground);
            keyM.setBackground(keyBackground);
            keyDot.setBackground(keyBackground);
            keyComma.setBackground(keyBackground);
            keyShift.setBackground(keyBackground);
            keyDelete.setBackground(keyBackground);
            keySpace.setBackground(keyBackground);
            keyEnter.setBackground(keyBackground);
            keyNum.setBackground(keyBackground);
            weightLayout.setBackground(topBgDrawable);
        } else {

            keyQ.setBackgroundDrawable(keyBackground);
            keyW.setBackgroundDrawable(keyBackground);
            keyE.setBackgroundDrawable(keyBackground);
            keyR.setBackgroundDrawable(keyBackground);
            keyT.setBackgroundDrawable(keyBackground);
            keyY.setBackgroundDrawable(keyBackground);
            keyU.setBackgroundDrawable(keyBackground);
            keyI.setBackgroundDrawable(keyBackground);
            keyO.setBackgroundDrawable(keyBackground);
            keyP.setBackgroundDrawable(keyBackground);
            keyA.setBackgroundDrawable(keyBackground);
            keyS.setBackgroundDrawable(keyBackground);
            keyD.setBackgroundDrawable(keyBackground);
            keyF.setBackgroundDrawable(keyBackground);
            keyG.setBackgroundDrawable(keyBackground);
            keyH.setBackgroundDrawable(keyBackground);
            keyJ.setBackgroundDrawable(keyBackground);
            keyK.setBackgroundDrawable(keyBackground);
            keyL.setBackgroundDrawable(keyBackground);
            keyZ.setBackgroundDrawable(keyBackground);
            keyX.setBackgroundDrawable(keyBackground);
            keyC.setBackgroundDrawable(keyBackground);
            keyV.setBackgroundDrawable(keyBackground);
            keyB.setBackgroundDrawable(keyBackground);
            keyN.setBackgroundDrawable(keyBackground);
            keyM.setBackgroundDrawable(keyBackground);
            keyDot.setBackgroundDrawable(keyBackground);
            keyComma.setBackgroundDrawable(keyBackground);
            keyShift.setBackgroundDrawable(keyBackground);
            keyDelete.setBackgroundDrawable(keyBackground);
            keySpace.setBackgroundDrawable(keyBackground);
            keyEnter.setBackgroundDrawable(keyBackground);
            keyNum.setBackgroundDrawable(keyBackground);
            weightLayout.setBackgroundDrawable(topBgDrawable);
        }
    }

    /**
     * Drops the key backgrounds. Callers run it just before applyKeyBackgrounds: View ignores a
     * request to set the background it already holds, so clearing first makes each key take up the
     * drawable again after its alpha or contents changed.
     */
    private void clearKeyBackgrounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyQ.setBackground(null);
            keyW.setBackground(null);
            keyE.setBackground(null);
            keyR.setBackground(null);
            keyT.setBackground(null);
            keyY.setBackground(null);
            keyU.setBackground(null);
            keyI.setBackground(null);
            keyO.setBackground(null);
            keyP.setBackground(null);
            keyP1.setBackground(null);
            keyP2.setBackground(null);
            keyA.setBackground(null);
            keyS.setBackground(null);
            keyD.setBackground(null);
            keyF.setBackground(null);
            keyG.setBackground(null);
            keyH.setBackground(null);
            keyJ.setBackground(null);
            keyK.setBackground(null);
            keyL.setBackground(null);
            keyL1.setBackground(null);
            keyL2.setBackground(null);
            keyL3.setBackground(null);
            keyZ.setBackground(null);
            keyX.setBackground(null);
            keyC.setBackground(null);
            keyV.setBackground(null);
            keyB.setBackground(null);
            keyN.setBackground(null);
            keyM.setBackground(null);
            keyDot.setBackground(null);
            keyComma.setBackground(null);
            keyShift.setBackground(null);
            keyDelete.setBackground(null);
            keySpace.setBackground(null);
            keyEnter.setBackground(null);
            keyNum.setBackground(null);

        } else {

            keyQ.setBackgroundDrawable(null);
            keyW.setBackgroundDrawable(null);
            keyE.setBackgroundDrawable(null);
            keyR.setBackgroundDrawable(null);
            keyT.setBackgroundDrawable(null);
            keyY.setBackgroundDrawable(null);
            keyU.setBackgroundDrawable(null);
            keyI.setBackgroundDrawable(null);
            keyO.setBackgroundDrawable(null);
            keyP.setBackgroundDrawable(null);
            keyP1.setBackgroundDrawable(null);
            keyP2.setBackgroundDrawable(null);
            keyA.setBackgroundDrawable(null);
            keyS.setBackgroundDrawable(null);
            keyD.setBackgroundDrawable(null);
            keyF.setBackgroundDrawable(null);
            keyG.setBackgroundDrawable(null);
            keyH.setBackgroundDrawable(null);
            keyJ.setBackgroundDrawable(null);
            keyK.setBackgroundDrawable(null);
            keyL.setBackgroundDrawable(null);
            keyL1.setBackgroundDrawable(null);
            keyL2.setBackgroundDrawable(null);
            keyL3.setBackgroundDrawable(null);
            keyZ.setBackgroundDrawable(null);
            keyX.setBackgroundDrawable(null);
            keyC.setBackgroundDrawable(null);
            keyV.setBackgroundDrawable(null);
            keyB.setBackgroundDrawable(null);
            keyN.setBackgroundDrawable(null);
            keyM.setBackgroundDrawable(null);
            keyDot.setBackgroundDrawable(null);
            keyComma.setBackgroundDrawable(null);
            keyShift.setBackgroundDrawable(null);
            keyDelete.setBackgroundDrawable(null);
            keySpace.setBackgroundDrawable(null);
            keyEnter.setBackgroundDrawable(null);
            keyNum.setBackgroundDrawable(null);

        }
    }

    /**
     * Sets the vertical weights of the preview and button panels and records the orientation.
     * Portrait gives 5.5 : 5.5, an even split; landscape gives 5.0 : 5.5, so the preview gets 5.0
     * / 10.5, about 48%, of the space the weights share. The parameter shadows the field, which is
     * updated only at the end.
     */
    private void applyOrientationWeights(boolean isLandscape) {
        float keyboardHeight, buttonHeight;
        if (!isLandscape) {
            keyboardHeight = 5.5f;
            buttonHeight = 5.5f;

            // Height 0 with a weight lets the parent LinearLayout share out height by weight
            // alone; a non-zero height would be added before the weights are applied.
            rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            rowLayoutParams.weight = keyboardHeight;
            keyboardPreviewLayout.setLayoutParams(rowLayoutParams);
            rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            rowLayoutParams.weight = buttonHeight;
            buttonLayout.setLayoutParams(rowLayoutParams);

        } else {
            keyboardHeight = 5.0f;
            buttonHeight = 5.5f;

            rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            rowLayoutParams.weight = keyboardHeight;
            keyboardPreviewLayout.setLayoutParams(rowLayoutParams);

            rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            rowLayoutParams.weight = buttonHeight;
            buttonLayout.setLayoutParams(rowLayoutParams);

        }

        // Must precede refreshPreviewImage, which reads the field to choose the portrait or
        // landscape image.
        this.isLandscape = isLandscape;

        refreshPreviewImage();
    }

    ProgressDialog waitDialog;

    /**
     * Shows a non-cancellable spinner and disables the main buttons until dismissDialogs runs.
     * Each call makes a new dialog and stores it in waitDialog, and dismissDialogs closes the one
     * stored last.
     */
    private void showWaitDialog() {
        waitDialog = new ProgressDialog(ThemeEditorActivity.this);
        // A transparent window background leaves only the dialog's own content panel visible.
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.setMessage("Please Wait...");
        waitDialog.setCancelable(false);
        waitDialog.show();
        disableButtons();
    }

    /**
     * Binds the key buttons, labels, icons and opacity seek bar, and loads the saved label colour
     * and opacity. percentText must already be bound, as onCreate does first, since it is written
     * here; the seek bar listener saves through prefsEditor, which onCreate also sets earlier.
     */
    private void bindViews() {
        textColor = KeyboardSettings.textColorCode;

        keyQ = (ImageButton) findViewById(R.id.buttonq);
        keyW = (ImageButton) findViewById(R.id.buttonw);
        keyE = (ImageButton) findViewById(R.id.buttone);
        keyR = (ImageButton) findViewById(R.id.buttonr);
        keyT = (ImageButton) findViewById(R.id.buttont);
        keyY = (ImageButton) findViewById(R.id.buttony);
        keyU = (ImageButton) findViewById(R.id.buttonu);
        keyI = (ImageButton) findViewById(R.id.buttoni);
        keyO = (ImageButton) findViewById(R.id.buttono);
        keyP = (ImageButton) findViewById(R.id.buttonp);
        keyP1 = (ImageButton) findViewById(R.id.buttonp1);
        keyP2 = (ImageButton) findViewById(R.id.buttonp2);
        keyA = (ImageButton) findViewById(R.id.buttona);
        keyS = (ImageButton) findViewById(R.id.buttons);
        keyD = (ImageButton) findViewById(R.id.buttond);
        keyF = (ImageButton) findViewById(R.id.buttonf);
        keyG = (ImageButton) findViewById(R.id.buttong);
        keyH = (ImageButton) findViewById(R.id.buttonh);
        keyJ = (ImageButton) findViewById(R.id.buttonj);
        keyK = (ImageButton) findViewById(R.id.buttonk);
        keyL = (ImageButton) findViewById(R.id.buttonl);
        keyL1 = (ImageButton) findViewById(R.id.buttonl1);
        keyL2 = (ImageButton) findViewById(R.id.buttonl2);
        keyL3 = (ImageButton) findViewById(R.id.buttonl3);
        keyZ = (ImageButton) findViewById(R.id.buttonz);
        keyX = (ImageButton) findViewById(R.id.buttonx);
        keyC = (ImageButton) findViewById(R.id.buttonc);
        keyV = (ImageButton) findViewById(R.id.buttonv);
        keyB = (ImageButton) findViewById(R.id.buttonb);
        keyN = (ImageButton) findViewById(R.id.buttonn);
        keyM = (ImageButton) findViewById(R.id.buttonm);
        keyDot = (ImageButton) findViewById(R.id.buttondot);
        keyComma = (ImageButton) findViewById(R.id.buttoncomma);
        keyShift = (ImageButton) findViewById(R.id.buttonshift);
        keyDelete = (ImageButton) findViewById(R.id.buttonDel);
        keyEnter = (ImageButton) findViewById(R.id.buttonENter);
        keyNum = (ImageButton) findViewById(R.id.buttonnum);
        menuButton = (ImageButton) findViewById(R.id.MenuButton);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        emojiButton = (ImageButton) findViewById(R.id.emojiButton);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        keySpace = (ImageButton) findViewById(R.id.buttonSpace1);
        labelQ = (TextView) findViewById(R.id.textViewq);
        labelW = (TextView) findViewById(R.id.textVieww);
        labelE = (TextView) findViewById(R.id.textViewe);
        labelR = (TextView) findViewById(R.id.textViewr);
        labelT = (TextView) findViewById(R.id.textViewt);
        labelY = (TextView) findViewById(R.id.textViewy);
        labelU = (TextView) findViewById(R.id.textViewu);
        labelI = (TextView) findViewById(R.id.textViewi);
        labelO = (TextView) findViewById(R.id.textViewo);
        labelP = (TextView) findViewById(R.id.textViewp);
        labelP1 = (TextView) findViewById(R.id.textViewp1);
        labelP2 = (TextView) findViewById(R.id.textViewp2);
        labelA = (TextView) findViewById(R.id.textViewa);
        labelS = (TextView) findViewById(R.id.textViews);
        labelD = (TextView) findViewById(R.id.textViewd);
        labelF = (TextView) findViewById(R.id.textViewf);
        labelG = (TextView) findViewById(R.id.textViewg);
        labelH = (TextView) findViewById(R.id.textViewh);
        labelJ = (TextView) findViewById(R.id.textViewj);
        labelK = (TextView) findViewById(R.id.textViewk);
        labelL = (TextView) findViewById(R.id.textViewl);
        labelL1 = (TextView) findViewById(R.id.textViewl1);
        labelL2 = (TextView) findViewById(R.id.textViewl2);
        labelL3 = (TextView) findViewById(R.id.textViewl3);
        labelZ = (TextView) findViewById(R.id.textViewz);
        labelX = (TextView) findViewById(R.id.textViewx);
        labelC = (TextView) findViewById(R.id.textViewc);
        labelV = (TextView) findViewById(R.id.textViewv);
        labelB = (TextView) findViewById(R.id.textViewb);
        labelN = (TextView) findViewById(R.id.textViewn);
        labelM = (TextView) findViewById(R.id.textViewm);
        labelDot = (TextView) findViewById(R.id.textViewdot);
        labelComma = (TextView) findViewById(R.id.textViewcomma);
        labelNum = (TextView) findViewById(R.id.textViewnum);
        deleteIcon = (ImageView) findViewById(R.id.delIcon);
        shiftIcon = (ImageView) findViewById(R.id.shiftIcon);
        spaceIcon = (ImageView) findViewById(R.id.spaceIcon);
        enterIcon = (ImageView) findViewById(R.id.enterIcon);
        transparencySeekBar = (SeekBar) findViewById(R.id.setTranparentKeySeekBar);
        // Integer percent of the 0..255 alpha, rounded down: 255 gives 25500 / 255 = 100, and 128
        // gives 12800 / 255 = 50.
        int percent = (KeyboardSettings.keyTransparency * 100) / 255;
        percentText.setText(percent + "%");
        transparencySeekBar.setProgress(KeyboardSettings.keyTransparency);
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the drawables are rebuilt with the new alphas, reattached, and both
                // the top bar and key alpha are saved; values during a drag live only in memory.
                applyTypefaceAndColors();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
                prefsEditor.putInt("transparentTopbg", KeyboardSettings.topBgTransparency);
                prefsEditor.putInt("KeyTrans", KeyboardSettings.keyTransparency);
                if (KeyboardSettings.useApply)
                    prefsEditor.apply();
                else
                    prefsEditor.commit();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the key alpha and the percent label live. The top bar alpha follows it
                // only from 41 to 127; at 40 or below it keeps its last value, and above 127 it is
                // fully opaque. Example: 100 sets the top bar to 100, 30 leaves it unchanged, 200
                // sets it to 255.
                KeyboardSettings.keyTransparency = progress;
                int percent = (KeyboardSettings.keyTransparency * 100) / 255;
                percentText.setText(percent + "%");

                if (KeyboardSettings.keyTransparency <= 127) {
                    if (KeyboardSettings.keyTransparency > 40)
                        KeyboardSettings.topBgTransparency = KeyboardSettings.keyTransparency;
                } else {
                    KeyboardSettings.topBgTransparency = 255;
                }
            }
        });

    }

    /**
     * Builds the two strips of the colour panel: label colours from colorPalette and the font
     * list. Both save the choice to preferences and KeyboardSettings and then redraw the preview;
     * tapping the item already chosen does nothing.
     */
    private void setupFontLists() {

        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.ImageLayout);
        fontColorLayout = (RelativeLayout) findViewById(R.id.FontColorLayout);
        RelativeLayout fontSelectLayout = (RelativeLayout) findViewById(R.id.FontSelectLayout);
        fontColorList = (HorizontalListView) findViewById(R.id.FontColorList);
        fontList = (HorizontalListView) findViewById(R.id.FontList);

        // The last argument 0 marks this adapter as the text colour strip; the background strip
        // passes 1.
        final ColorGridAdapter listAdapter = new ColorGridAdapter(getApplicationContext(),
                colorPalette, 0);
        fontColorList.setAdapter(listAdapter);
        fontColorList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {

                        // Position 0 opens the custom picker without alpha control; the picked
                        // colour is then stored through applyTextColor.
                        if (position == 0) {

                            openTextColorPicker(false, true);
                        } else {
                            if (position != KeyboardSettings.currentFontColor) {
                                // languageMode is reset to 0 and saved as flg_lang_change on every
                                // font colour or font style change.
                                KeyboardSettings.languageMode = 0;

                                prefsEditor.putInt("flg_lang_change", 0);

                                prefsEditor.putInt("CurrFontColor", position);

                                if (KeyboardSettings.useApply)
                                    prefsEditor.apply();
                                else
                                    prefsEditor.commit();

                                KeyboardSettings.currentFontColor = position;

                                // The adapter redraws its selection from currentFontColor; the
                                // palette entry at the same position becomes the label colour,
                                // which applyTextColor saves as textColorCode.
                                listAdapter.notifyDataSetChanged();
                                textColor = colorPalette[position];
                                applyTextColor(true);

                            }
                        }
                    }
                });

        populateFontNames();
        final FontAdapter fontadapter = new FontAdapter(getApplicationContext(),
                fontNames);
        fontList.setAdapter(fontadapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The position becomes currentFontStyle, an index into KeyboardSettings.fontPaths
                // in applyTypefaceAndColors; 0 stands for the rob.ttf asset instead.
                if (position != KeyboardSettings.currentFontStyle) {
                    KeyboardSettings.languageMode = 0;

                    prefsEditor.putInt("flg_lang_change", 0);

                    prefsEditor.putInt("CurrFontStyle", position);

                    if (KeyboardSettings.useApply)
                        prefsEditor.apply();
                    else
                        prefsEditor.commit();

                    KeyboardSettings.currentFontStyle = position;

                    fontadapter.notifyDataSetChanged();
                    // The label colour is unchanged here, so only the shared redraw runs.
                    refreshPreviewAndDismiss();
                }
            }
        });
    }

    /**
     * Fills the strip with ten identical labels, so style indices 0 to 9 can be chosen and
     * fontPaths must reach index 9.
     */
    private void populateFontNames() {
        fontNames = new ArrayList<String>();
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
        fontNames.add("ગુજરાતી");
    }

    /**
     * Returns a mutable ARGB_8888 copy of bitmap turned upright by the file's EXIF orientation
     * tag. Only the 90, 180 and 270 degree tags rotate; a missing tag reads as NORMAL and mirrored
     * tags leave the angle at 0. An IOException reading the tag yields null; a null bitmap throws
     * NullPointerException, which the callers' catch blocks handle.
     */
    public static Bitmap rotateBitmapByExif(File imagePath, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(imagePath.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    angle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

            // Example: a 400×300 bitmap tagged ROTATE_90 comes back 300×400. With angle 0 no
            // rotated intermediate is made.
            if (angle != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix mtx = new Matrix();
                mtx.preRotate(angle);
                // filter false uses nearest-neighbour sampling, which loses nothing for
                // right-angle turns.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
            }
            // The copy is taken on both paths, so the result is always a new mutable bitmap in
            // ARGB_8888.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Custom background colour. It applies to both orientations at once, setting both changed
     * flags and zeroing both colour set ids, whereas the palette strip records the set id only for
     * the current orientation.
     */
    private void openBackgroundColorPicker() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                ThemeEditorActivity.this, bgColor, false,
                new ColorPickerListener() {

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }

                    @Override
                    public void onColorSelected(ColorPickerDialog dialog,
                                                int color) {
                        bgColor = color;
                        KeyboardSettings.defaultBgColor = color;
                        KeyboardSettings.isPortraitBgColorChanged = true;
                        prefsEditor.putBoolean("ispotraitbgcolorchange", true);
                        KeyboardSettings.isLandscapeBgColorChanged = true;
                        prefsEditor.putBoolean("islandscapebgcolorchange", true);
                        prefsEditor.putInt("defaultBgColor", KeyboardSettings.defaultBgColor);

                        KeyboardSettings.backgroundColorSetId = 0;
                        prefsEditor.putInt("backgroundColorsetid", 0);

                        KeyboardSettings.backgroundColorSetIdLand = 0;

                        prefsEditor.putInt("backgroundColorsetidLand", 0);

                        if (KeyboardSettings.useApply)
                            prefsEditor.apply();
                        else
                            prefsEditor.commit();
                        // updateChangePhotoVisibility now shows the change-photo panel, as both
                        // flags have just been set.
                        updateChangePhotoVisibility();
                        showWaitDialog();
                        // Handlers made on the main thread post to its looper, so these runnables
                        // run on the UI thread. The wait dialog covers the 2 s before the redraw
                        // and stays up until 3 s.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // applyOrientationWeights also refreshes the preview image, which
                                // now shows the solid defaultBgColor.
                                applyOrientationWeights(isLandscape);
                                applyTypefaceAndColors();
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                            }
                        }, 2000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                                Toast.makeText(getApplicationContext(), "Keyboard Background Color Successfully Set", Toast.LENGTH_SHORT).show();

                            }
                        }, 3000);
                    }
                });
        colorPickerDialog.show();
    }

    /**
     * Redraws label styling: picks the typeface, sets it and KeyboardSettings.textColorCode on
     * every label, tints the icons with that colour, and applies the saved alphas to keyBackground
     * and topBgDrawable. Both drawables must already be set, as onCreate does before any call.
     */
    private void applyTypefaceAndColors() {
        Typeface typeface;
        // Style 0 loads the rob.ttf asset and falls back to the bold default typeface if it can't
        // be read. Any other style reads fontPaths with no fallback, so a bad path throws to the
        // caller.
        if (KeyboardSettings.currentFontStyle == 0) {
            try {
                typeface = Typeface.createFromAsset(getAssets(), "rob.ttf");
            } catch (Exception e) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            }
        } else {
            typeface = Typeface.createFromAsset(getAssets(),
                    KeyboardSettings.fontPaths[KeyboardSettings.currentFontStyle]);
        }

        closeDrawable = getResources().getDrawable(
                R.drawable.close_unpresed10);
        menuDrawable = getResources().getDrawable(
                R.drawable.menu_unpresed10);
        emojiDrawable = getResources().getDrawable(
                R.drawable.emoji_unpresed10);
        searchDrawable = getResources().getDrawable(
                R.drawable.search_unpresed10);
        shiftDrawable = getResources().getDrawable(
                R.drawable.btn_shift_off10);
        backDrawable = getResources().getDrawable(
                R.drawable.btn_back10);
        spaceDrawable = getResources().getDrawable(
                R.drawable.btn_space10);
        enterDrawable = getResources().getDrawable(
                R.drawable.btn_enter10);

        labelQ.setTypeface(typeface);
        labelW.setTypeface(typeface);
        labelE.setTypeface(typeface);
        labelR.setTypeface(typeface);
        labelT.setTypeface(typeface);
        labelY.setTypeface(typeface);
        labelU.setTypeface(typeface);
        labelI.setTypeface(typeface);
        labelO.setTypeface(typeface);
        labelP.setTypeface(typeface);
        labelP1.setTypeface(typeface);
        labelP2.setTypeface(typeface);
        labelA.setTypeface(typeface);
        labelS.setTypeface(typeface);
        labelD.setTypeface(typeface);
        labelF.setTypeface(typeface);
        labelG.setTypeface(typeface);
        labelH.setTypeface(typeface);
        labelJ.setTypeface(typeface);
        labelK.setTypeface(typeface);
        labelL.setTypeface(typeface);
        labelL1.setTypeface(typeface);
        labelL2.setTypeface(typeface);
        labelL3.setTypeface(typeface);
        labelZ.setTypeface(typeface);
        labelX.setTypeface(typeface);
        labelC.setTypeface(typeface);
        labelV.setTypeface(typeface);
        labelB.setTypeface(typeface);
        labelN.setTypeface(typeface);
        labelM.setTypeface(typeface);
        labelDot.setTypeface(typeface);
        labelComma.setTypeface(typeface);
        labelNum.setTypeface(typeface);

        labelQ.setTextColor(KeyboardSettings.textColorCode);
        labelW.setTextColor(KeyboardSettings.textColorCode);
        labelE.setTextColor(KeyboardSettings.textColorCode);
        labelR.setTextColor(KeyboardSettings.textColorCode);
        labelT.setTextColor(KeyboardSettings.textColorCode);
        labelY.setTextColor(KeyboardSettings.textColorCode);
        labelU.setTextColor(KeyboardSettings.textColorCode);
        labelI.setTextColor(KeyboardSettings.textColorCode);
        labelO.setTextColor(KeyboardSettings.textColorCode);
        labelP.setTextColor(KeyboardSettings.textColorCode);
        labelP1.setTextColor(KeyboardSettings.textColorCode);
        labelP2.setTextColor(KeyboardSettings.textColorCode);
        labelA.setTextColor(KeyboardSettings.textColorCode);
        labelS.setTextColor(KeyboardSettings.textColorCode);
        labelD.setTextColor(KeyboardSettings.textColorCode);
        labelF.setTextColor(KeyboardSettings.textColorCode);
        labelG.setTextColor(KeyboardSettings.textColorCode);
        labelH.setTextColor(KeyboardSettings.textColorCode);
        labelJ.setTextColor(KeyboardSettings.textColorCode);
        labelK.setTextColor(KeyboardSettings.textColorCode);
        labelL.setTextColor(KeyboardSettings.textColorCode);
        labelL1.setTextColor(KeyboardSettings.textColorCode);
        labelL2.setTextColor(KeyboardSettings.textColorCode);
        labelL3.setTextColor(KeyboardSettings.textColorCode);
        labelZ.setTextColor(KeyboardSettings.textColorCode);
        labelX.setTextColor(KeyboardSettings.textColorCode);
        labelC.setTextColor(KeyboardSettings.textColorCode);
        labelV.setTextColor(KeyboardSettings.textColorCode);
        labelB.setTextColor(KeyboardSettings.textColorCode);
        labelN.setTextColor(KeyboardSettings.textColorCode);
        labelM.setTextColor(KeyboardSettings.textColorCode);
        labelDot.setTextColor(KeyboardSettings.textColorCode);
        labelComma.setTextColor(KeyboardSettings.textColorCode);
        labelNum.setTextColor(KeyboardSettings.textColorCode);

        // SRC_IN keeps each icon's alpha shape and fills it with the label colour, so icons and
        // letters match.
        closeDrawable.setColorFilter(new PorterDuffColorFilter(
                KeyboardSettings.textColorCode, PorterDuff.Mode.SRC_IN));
        menuDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));
        emojiDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));
        searchDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));
        shiftDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));
        backDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));
        spaceDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));
        enterDrawable.setColorFilter(new PorterDuffColorFilter(KeyboardSettings.textColorCode,
                PorterDuff.Mode.SRC_IN));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            deleteIcon.setBackground(backDrawable);
            enterIcon.setBackground(enterDrawable);
            shiftIcon.setBackground(shiftDrawable);
            spaceIcon.setBackground(spaceDrawable);
            menuButton.setBackground(menuDrawable);
            emojiButton.setBackground(emojiDrawable);
            searchButton.setBackground(searchDrawable);
            closeButton.setBackground(closeDrawable);
            weightLayout.setBackground(topBgDrawable);
        } else {
            deleteIcon.setBackgroundDrawable(backDrawable);
            enterIcon.setBackgroundDrawable(enterDrawable);
            shiftIcon.setBackgroundDrawable(shiftDrawable);
            spaceIcon.setBackgroundDrawable(spaceDrawable);
            menuButton.setBackgroundDrawable(menuDrawable);
            emojiButton.setBackgroundDrawable(emojiDrawable);
            searchButton.setBackgroundDrawable(searchDrawable);
            closeButton.setBackgroundDrawable(closeDrawable);
            weightLayout.setBackgroundDrawable(topBgDrawable);
        }

        // setAlpha takes 0..255; these values come from the seek bar logic in bindViews.
        keyBackground.setAlpha(KeyboardSettings.keyTransparency);
        topBgDrawable.setAlpha(KeyboardSettings.topBgTransparency);
    }

    /**
     * Binds the background and opacity tabs and the background colour strip. Palette taps set the
     * shared default colour and one orientation's colour set id, then redraw after the usual 2 s /
     * 3 s wait.
     */
    private void bindBackgroundViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "heavy.otf");
        ((TextView) findViewById(R.id.textView1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(typeface);

        ((TextView) findViewById(R.id.txtopacity)).setTypeface(typeface);
        bgButton = (ImageButton) findViewById(R.id.BgButton);
        imageBgLayout = (RelativeLayout) findViewById(R.id.ImageBgLayout);
        opacityButton = (ImageButton) findViewById(R.id.opacityButton);
        opacityLayout = (RelativeLayout) findViewById(R.id.OpacityLayout);
        bgColorLayout = (RelativeLayout) findViewById(R.id.backgroundColorlayout);
        bgColorList = (HorizontalListView) findViewById(R.id.BgColorList);
        final ColorGridAdapter listAdapter = new ColorGridAdapter(
                getApplicationContext(), colorPalette, 1);
        bgColorList.setAdapter(listAdapter);

        // Background tab: shows the colour strip and photo panel, hides the font colour and
        // opacity panels, and swaps the tab images.
        bgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bgButton.setBackgroundResource(R.drawable.backgroundchage_presed);
                colorButton.setBackgroundResource(R.drawable.preview_color_unpresed);
                fontColorLayout.setVisibility(View.GONE);
                bgColorLayout.setVisibility(View.VISIBLE);
                opacityButton.setBackgroundResource(R.drawable.opacity_unpresed);
                imageBgLayout.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
            }
        });
        // Opacity tab: shows the seek bar panel in place of the photo panel; the colour strip
        // visibility is left as it is.
        opacityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                opacityButton.setBackgroundResource(R.drawable.opacity_presed);
                bgButton.setBackgroundResource(R.drawable.backgroundchage_unpresed);
                opacityLayout.setVisibility(View.VISIBLE);
                imageBgLayout.setVisibility(View.GONE);
            }
        });


        bgColorList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {

                        // Position 0 is the custom picker entry, not a colour.
                        if (position == 0) {
                            openBackgroundColorPicker();
                        } else {

                            // The chosen colour feeds defaultBgColor, which refreshPreviewImage
                            // paints for any orientation whose changed flag is set. Both flags are
                            // set below, while only the current orientation's set id records the
                            // position.
                            KeyboardSettings.bgColorPosition = position;
                            bgColor = KeyboardSettings.defaultBgColor = colorPalette[position];

                            if (!isLandscape) {
                                KeyboardSettings.backgroundColorSetId = position;
                                prefsEditor.putInt("backgroundColorsetid", position);
                            } else {
                                KeyboardSettings.backgroundColorSetIdLand = position;
                                prefsEditor.putInt("backgroundColorsetidLand", position);
                            }
                            KeyboardSettings.isPortraitBgColorChanged = true;
                            prefsEditor.putBoolean("ispotraitbgcolorchange", true);
                            KeyboardSettings.isLandscapeBgColorChanged = true;
                            prefsEditor.putBoolean("islandscapebgcolorchange", true);
                            prefsEditor.putInt("defaultBgColor", KeyboardSettings.defaultBgColor);
                            if (KeyboardSettings.useApply)
                                prefsEditor.apply();
                            else
                                prefsEditor.commit();
                            // Redraws the strip so the adapter can mark the new selection.
                            listAdapter.notifyDataSetChanged();
                            updateChangePhotoVisibility();
                            showWaitDialog();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyOrientationWeights(isLandscape);
                                    applyTypefaceAndColors();
                                    clearKeyBackgrounds();
                                    applyKeyBackgrounds();

                                }
                            }, 2000);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialogs();

                                    Toast.makeText(getApplicationContext(), "Background Color Successfully Set", Toast.LENGTH_SHORT).show();
                                }
                            }, 3000);
                        }

                    }
                });

    }

    HorizontalListView bgColorList, fontColorList, fontList;
    RelativeLayout bgColorLayout;

    /**
     * Blocks the photo, colour and orientation buttons while a dialog or background task runs;
     * enableButtons undoes it. Both need onCreate to have bound these four buttons.
     */
    private void disableButtons() {
        chooseBgButton.setClickable(false);
        colorButton.setClickable(false);
        portraitButton.setClickable(false);
        landscapeButton.setClickable(false);
    }

    /**
     * This also makes the current orientation tab clickable again, which its own click handler had
     * turned off.
     */
    private void enableButtons() {
        chooseBgButton.setClickable(true);
        colorButton.setClickable(true);
        portraitButton.setClickable(true);
        landscapeButton.setClickable(true);
    }

    private AlertDialog alertDialog;

    /**
     * Closes the alert and wait dialogs when they are showing and re-enables the buttons. Errors
     * while dismissing, such as a window that is already gone, are swallowed; each dialog has its
     * own try so a failure on one does not skip the other.
     */
    private void dismissDialogs() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    enableButtons();
                    alertDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
        try {
            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    enableButtons();
                    waitDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }



    /**
     * Opens the colour picker on the current label colour, passing supportsAlpha as its alpha
     * option. Cancel changes nothing; a pick goes through applyTextColor.
     */
    private void openTextColorPicker(boolean supportsAlpha,
                                     final boolean setInPrefs) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                ThemeEditorActivity.this, textColor, supportsAlpha,
                new ColorPickerListener() {

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }

                    @Override
                    public void onColorSelected(ColorPickerDialog dialog,
                                                int color) {
                        textColor = color;
                        applyTextColor(setInPrefs);
                    }
                });
        colorPickerDialog.show();
    }

    SeekBar transparencySeekBar;
    private LinearLayout weightLayout;

    /**
     * Sets the preview backdrop for the current orientation. A set colour flag means solid
     * defaultBgColor with no image; otherwise a white backing under the saved image from the app
     * files dir. The bitmap is cleared first so a colour never shows under an old image.
     */
    void refreshPreviewImage() {
        previewImage.setImageBitmap(null);
        if (!isLandscape) {
            if (KeyboardSettings.isPortraitBgColorChanged)
                previewImage.setBackgroundColor(KeyboardSettings.defaultBgColor);
            else {
                previewImage.setBackgroundColor(Color.WHITE);
                // decodeFile returns null when the file is missing or unreadable, which leaves
                // just the white background.
                previewImage.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir() + "/"
                                + "keyboard_image.png"));
            }
        } else {
            if (KeyboardSettings.isLandscapeBgColorChanged)
                previewImage.setBackgroundColor(KeyboardSettings.defaultBgColor);
            else {
                previewImage.setBackgroundColor(Color.WHITE);
                previewImage.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir() + "/"
                                + "keyboard_image_land.png"));
            }
        }
    }

    /**
     * Cancels the alarm whose PendingIntent targets the ShowPhotoNotification service with request
     * code 0. AlarmManager matches by intent equality, so extras and flags need not match the ones
     * used when scheduling.
     */
    public void cancelNotification() {
        Intent serviceIntent = new Intent(getApplicationContext(),
                ShowPhotoNotification.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(), 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
        Log.v("StopAlaram", "cancelling notification");
    }

    /**
     * Shared redraw for changes already in KeyboardSettings: wait dialog, styling and key
     * backgrounds reapplied at 2 s, dialog dismissed at 3 s. onCreate calls it last so the first
     * redraw uses the drawables it loaded.
     */
    public void refreshPreviewAndDismiss() {
        showWaitDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTypefaceAndColors();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogs();
            }
        }, 3000);
    }

    /**
     * Acts only on RESULT_OK. 98 is a gallery pick and 99 a camera shot in tempPhotoFile, both
     * sent to the crop screen with code 7; 100 only redraws; any other code, including the crop
     * result 7, reloads the saved image and redraws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery: find a file path for the returned URI, downsample and rotate it, save
                // it as JPEG in tempPhotoFile, then open the crop screen.
                case 98:
                    Uri selectedImageUri = intent.getData();
                    String selectedImagePath = null;
                    try {
                        // If getPath throws, getRealPathFromUri is tried instead. If both fail,
                        // the toast is shown and the crop screen is not opened; so too when the
                        // decode below fails.
                        selectedImagePath = KeyboardSettings.getPath(getApplicationContext(), selectedImageUri);
                    } catch (Exception e) {
                        try {
                            selectedImagePath = KeyboardSettings.getRealPathFromUri(getApplicationContext(), selectedImageUri);
                        } catch (Exception realPathError) {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the size into options; bitmap is null here,
                        // and the real decode follows with the computed inSampleSize.
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory
                                .decodeFile(selectedImagePath, options);
                        // The target area is the screen width by the screen height less 100
                        // pixels; calculateInSampleSize turns it into the sample size for the
                        // second decode.
                        options.inSampleSize = KeyboardSettings.calculateInSampleSize(
                                options,
                                KeyboardSettings.screenWidth,
                                KeyboardSettings.screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        Bitmap sampledBitmap = BitmapFactory.decodeFile(
                                selectedImagePath, options);
                        bitmap = rotateBitmapByExif(new File(selectedImagePath),
                                sampledBitmap);
                        // try-with-resources closes the stream even if compress throws; quality
                        // 100 keeps JPEG loss at its lowest.
                        try (FileOutputStream out = new FileOutputStream(
                                tempPhotoFile)) {

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.flush();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The flg extra tells the crop screen which orientation is being edited; its
                    // result comes back here with code 7.
                    Intent galleryCropIntent = new Intent(this, CropImageActivity.class);
                    galleryCropIntent.putExtra("flg", isLandscape);
                    startActivityForResult(galleryCropIntent, 7);
                    break;
                // Camera: the camera app already wrote the photo into tempPhotoFile; it is
                // downsampled, rotated and written back over the same file.
                case 99:
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath(),
                                options);
                        options.inSampleSize = KeyboardSettings.calculateInSampleSize(
                                options,
                                KeyboardSettings.screenWidth,
                                KeyboardSettings.screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        Bitmap sampledBitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath(),
                                options);
                        bitmap = rotateBitmapByExif(tempPhotoFile,
                                sampledBitmap);

                        try (FileOutputStream out = new FileOutputStream(
                                tempPhotoFile)) {

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                        break;
                    }
                    Intent cameraCropIntent = new Intent(this, CropImageActivity.class);
                    cameraCropIntent.putExtra("flg", isLandscape);
                    startActivityForResult(cameraCropIntent, 7);
                    break;
                // Redraws keys and labels with no image change; any error here is ignored.
                case 100:
                    try {
                        showWaitDialog();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                                applyTypefaceAndColors();
                            }
                        }, 2000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                            }
                        }, 3000);
                    } catch (Exception e) {
                    }
                    break;
                // Crop result and any other code: load the saved image for the current
                // orientation, choose the photo panel from isPhotoSet or isLandscapePhotoSet, let
                // a set colour flag switch to the change panel, then redraw.
                default:
                    try {
                        if (!isLandscape)
                            previewImage.setImageBitmap(BitmapFactory
                                    .decodeFile(getFilesDir() + "/"
                                            + "keyboard_image.png"));
                        else
                            previewImage.setImageBitmap(BitmapFactory
                                    .decodeFile(getFilesDir() + "/"
                                            + "keyboard_image_land.png"));

                        if (!isLandscape) {
                            if (KeyboardSettings.isPhotoSet) {
                                changePhotoLayout.setVisibility(View.VISIBLE);
                                selectPhotoLayout.setVisibility(View.GONE);
                            } else {
                                changePhotoLayout.setVisibility(View.GONE);
                                selectPhotoLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (KeyboardSettings.isLandscapePhotoSet) {
                                changePhotoLayout.setVisibility(View.VISIBLE);
                                selectPhotoLayout.setVisibility(View.GONE);
                            } else {
                                changePhotoLayout.setVisibility(View.GONE);
                                selectPhotoLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        updateChangePhotoVisibility();
                        showWaitDialog();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                                applyTypefaceAndColors();
                            }
                        }, 2000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                            }
                        }, 3000);
                    } catch (Exception e) {
                    }
                    break;

            }
        }
    }

    /**
     * The result is RESULT_OK on every exit. When opened from the notification, the daily reminder
     * is rescheduled and the home activity started before finishing.
     */
    @Override
    public void onBackPressed() {
        // RESULT_OK is -1.
        setResult(RESULT_OK);
        if (fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);

            Intent serviceIntent = new Intent(getApplicationContext(),
                    ShowPhotoNotification.class);

            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this service and request
            // code, and cancel removes a matching alarm first, so one repeating alarm stays set.
            PendingIntent pendingIntent = PendingIntent.getService(
                    getApplicationContext(), 0, serviceIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);

            // The delay only picks the day: after it is added, hour and minute are overwritten and
            // the extra minutes added. Example: hour 9, minute 0, extra 15 gives 9:15 on the day
            // reached by now plus the delay; if that moment is already past, AlarmManager fires at
            // once and then every day.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis()
                    + KeyboardSettings.notificationDelay);
            prefsEditor.putLong("CurrentMiliSeconds",
                    System.currentTimeMillis());
            // commit blocks until written, whatever useApply says, before the activity finishes.
            prefsEditor.commit();
            cal.set(Calendar.HOUR_OF_DAY, KeyboardSettings.notificationHour);
            cal.set(Calendar.MINUTE, KeyboardSettings.notificationMinute);
            cal.add(Calendar.MINUTE, KeyboardSettings.notificationExtraMinute);

            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            Intent homeIntent = new Intent(getApplicationContext(),
                    StartHomeActivity.class);
            startActivity(homeIntent);

        }
        // finish leads to onDestroy, which repeats the scheduling when fromNotification is set;
        // its cancel removes this alarm before setting the same one again.
        finish();
    }

    /**
     * One editor shared by every handler. Puts collect in it until the next apply or commit, which
     * writes them all together, including values another handler put earlier.
     */
    SharedPreferences.Editor prefsEditor;

    String interstitialAdId;

    /**
     * Setup order matters: prefsEditor and percentText must exist before bindViews; the four
     * buttons used by disableButtons must be bound before a handler can run; and keyBackground and
     * topBgDrawable must be loaded before refreshPreviewAndDismiss at the end.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the editor is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.
                image_choose_keypad_activity_green);
        adManager = new AdManager();
        adManager.loadInterstitialAd(this, this);
        interstitialAdId = getResources().getString(
                R.string.admob_interstial);
        interstitialAd = new InterstitialLoader(interstitialAdId,
                this, this);
        interstitialAd.start(this);
        // The launching intent must carry extras: getExtras returns null without them and this
        // line then throws.
        fromNotification = getIntent().getExtras().getBoolean("NotificationFlg");
        String state = Environment.getExternalStorageState();

        // One editor is created here and shared by every listener. Changes are written with apply
        // (asynchronous) when useApply is set, and with commit otherwise.
        prefs = getSharedPreferences(KeyboardSettings.prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "heavy.otf");
        ((TextView) findViewById(R.id.textHeader)).setTypeface(typeface);

        // tempPhotoFile goes to the external storage root when it is mounted, else to internal
        // files; either way the FileProvider paths must cover it for the camera intents.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpeg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
        }

        chooseBgButton = (ImageButton) findViewById(R.id.btnChooseBg);
        clearButton = (ImageButton) findViewById(R.id.btnClearBg);


        keyboardPreviewLayout = (RelativeLayout) findViewById(R.id.keyboardPreview);
        buttonLayout = (RelativeLayout) findViewById(R.id.buttonLayout);
        percentText = (TextView) findViewById(R.id.percentage);

        weightLayout = (LinearLayout) findViewById(R.id.relativeChangeWight);

        galleryButton = (ImageButton) findViewById(R.id.btngallery);
        cameraButton = (ImageButton) findViewById(R.id.btncamera);
        changeButton = (ImageButton) findViewById(R.id.btnchange);
        // This lookup replaces the btnClearBg reference from above, so clearClickListener is
        // attached to the btnclear button.
        clearButton = (ImageButton) findViewById(R.id.btnclear);
        selectPhotoLayout = (LinearLayout) findViewById(R.id.selectphoto_lay);
        changePhotoLayout = (LinearLayout) findViewById(R.id.changephoto_lay);


        colorButton = (ImageButton) findViewById(R.id.buttonColor);

        // Colour tab: shows the font colour strip and hides the background colour strip.
        // bgColorLayout is bound later in bindBackgroundViews, which onCreate runs before
        // returning.
        colorButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fontColorLayout.setVisibility(View.VISIBLE);
                        bgColorLayout.setVisibility(View.GONE);
                        colorButton.setBackgroundResource(R.drawable.preview_color_presed);
                        bgButton.setBackgroundResource(R.drawable.backgroundchage_unpresed);
                    }
                });
        // Gallery shortcut that skips the chooser dialog and goes straight to request 98; any
        // failure is ignored without a message.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    interstitialAd.scheduleCheck();
                    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


                    choosePictureIntent.setType("image/*");
                    startActivityForResult(
                            choosePictureIntent, 98);
                } catch (Exception e) {
                }
            }
        });
        // Camera shortcut with the same FileProvider rules as in showPhotoChooser; errors are
        // shown as a toast and logged.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName()
                                    + ".my.package.name.provider",
                            tempPhotoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent,
                            99);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "Not Supported Device", Toast.LENGTH_LONG)
                            .show();
                    Log.e("camera error:", "" + e);
                }
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser();
            }
        });
        clearButton.setOnClickListener(clearClickListener);
        settingsButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsPopup(getApplicationContext(),
                        settingsButton);


            }
        });

        // Runs after percentText and prefsEditor are set, which bindViews needs.
        bindViews();

        chooseBgButton.setOnClickListener(photoClickListener);

        // The first panel follows the portrait photo flag, since isLandscape starts false.
        if (!KeyboardSettings.isPhotoSet) {
            changePhotoLayout.setVisibility(View.GONE);
            selectPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            changePhotoLayout.setVisibility(View.VISIBLE);
            selectPhotoLayout.setVisibility(View.GONE);
        }
        updateChangePhotoVisibility();

        // previewImage is bound just before the first refreshPreviewImage, which writes to it.
        previewImage = (ImageView) findViewById(R.id.iv_image);
        refreshPreviewImage();

        try {
            themeIndex = Integer.parseInt("" + (prefs.getInt("folderPosition", 0) + 1)
                    + prefs.getInt("theme_no", 0));
            if (themeIndex < 17) {
                themeIndex -= 10;
            } else if (themeIndex < 30) {
                themeIndex -= 13;
            } else if (themeIndex < 40) {
                themeIndex -= 16;
            }

        } catch (Exception e) {
            themeIndex = 0;
        }

        // The theme position used by BackgroundApplyTask is the tmpPos preference, default 0.
        themeIndex = prefs.getInt("tmpPos", 0);

        // Resource theme: both drawables come from the parallel id arrays. Downloaded theme: the
        // key nine-patch and top bar image are read from files in the theme folder, the key image
        // chosen by screen density.
        if (!KeyboardSettings.onlineThemeSelected) {
            // selectedThemeNo indexes both eight-entry arrays, so it must be 0..7. The cast
            // requires the key drawable to be a nine-patch.
            keyBackground = (NinePatchDrawable) getResources().getDrawable(
                    keyDrawableIds[KeyboardSettings.selectedThemeNo]);
            topBgDrawable = getResources().getDrawable(
                    topBgDrawableIds[KeyboardSettings.selectedThemeNo]);
        } else {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Downloaded themes are read from themeFolderPath/theme<onlineThemeNo>/. For
                // example, onlineThemeNo 3 on an xhdpi screen reads
                // ".../theme3/xhdpi/key_unpresed.9.png".
                String themePath = KeyboardSettings.themeFolderPath
                        + "/theme" + KeyboardSettings.onlineThemeNo + "/";

                DisplayMetrics metrics = getResources()
                        .getDisplayMetrics();
                // densityDpi is matched against exact bucket values. LOW reuses the mdpi image,
                // and any value not listed, such as 420 or 560, lands in default and reads the
                // xhdpi image.
                int densityDPI = metrics.densityDpi;
                Bitmap keyUnPressImg = null;
                switch (densityDPI) {
                    case DisplayMetrics.DENSITY_LOW:
                        keyUnPressImg = BitmapFactory.decodeFile(themePath
                                        + "mdpi/key_unpresed.9.png",
                                options);
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        keyUnPressImg = BitmapFactory.decodeFile(themePath
                                        + "mdpi/key_unpresed.9.png",
                                options);
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        keyUnPressImg = BitmapFactory.decodeFile(themePath
                                        + "hdpi/key_unpresed.9.png",
                                options);
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        keyUnPressImg = BitmapFactory.decodeFile(themePath
                                        + "xhdpi/key_unpresed.9.png",
                                options);
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        keyUnPressImg = BitmapFactory.decodeFile(themePath
                                        + "xxhdpi/key_unpresed.9.png",
                                options);
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        // the xxxhdpi path is built but the xhdpi image is loaded
                        String xxxhdpiPath = themePath + "xxxhdpi/key_unpresed.9.png";
                    default:
                        keyUnPressImg = BitmapFactory.decodeFile(themePath
                                        + "xhdpi/key_unpresed.9.png",
                                options);
                        break;
                }
                // Drawable.createFromPath returns null when top_bg.png can't be read or decoded.
                topBgDrawable = Drawable.createFromPath(KeyboardSettings.themeFolderPath + "/theme"
                        + KeyboardSettings.onlineThemeNo + "/top_bg.png");
                keyBackground = NinePatchHelper.create(getResources(),
                        keyUnPressImg, null);
            } catch (Exception e) {
            }
        }
        portraitButton = (ImageButton) findViewById(R.id.potraitButton);
        landscapeButton = (ImageButton) findViewById(R.id.landscapeButton);

        // Switch to portrait: resize and refresh the preview, mark the portrait tab pressed and
        // unclickable, choose the photo panel from isPhotoSet, then redraw after the usual wait.
        // isLandscape is set again after posting and inside both runnables, so it still reads
        // false when they run.
        portraitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLandscape = false;
                applyOrientationWeights(isLandscape);
                portraitButton
                        .setBackgroundResource(R.drawable.port_presed);
                landscapeButton
                        .setBackgroundResource(R.drawable.landscape_unpresed);

                // enableButtons, run when the wait dialog is dismissed, makes both tabs clickable
                // again.
                portraitButton.setClickable(false);
                landscapeButton.setClickable(true);

                if (!KeyboardSettings.isPhotoSet) {
                    changePhotoLayout.setVisibility(View.GONE);
                    selectPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    changePhotoLayout.setVisibility(View.VISIBLE);
                    selectPhotoLayout.setVisibility(View.GONE);
                }

                updateChangePhotoVisibility();
                showWaitDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyTypefaceAndColors();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        isLandscape = false;
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        isLandscape = false;
                    }
                }, 3000);
                isLandscape = false;
            }
        });
        // Landscape counterpart of the portrait handler, choosing the photo panel from
        // isLandscapePhotoSet.
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLandscape = true;
                applyOrientationWeights(isLandscape);
                portraitButton
                        .setBackgroundResource(R.drawable.port_unpresed);
                landscapeButton
                        .setBackgroundResource(R.drawable.landscape_presed);

                portraitButton.setClickable(true);
                landscapeButton.setClickable(false);

                if (!KeyboardSettings.isLandscapePhotoSet) {
                    changePhotoLayout.setVisibility(View.GONE);
                    selectPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    changePhotoLayout.setVisibility(View.VISIBLE);
                    selectPhotoLayout.setVisibility(View.GONE);
                }

                updateChangePhotoVisibility();
                showWaitDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyTypefaceAndColors();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        isLandscape = true;
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        isLandscape = true;
                    }
                }, 3000);
                isLandscape = true;
            }
        });

        // The on-screen back button goes through onBackPressed so the reminder rescheduling runs
        // there too.
        findViewById(R.id.btnBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onBackPressed();

                    }
                });
        // These bind the tab panels and strips; the final call then shows the loaded theme.
        bindBackgroundViews();
        setupFontLists();
        refreshPreviewAndDismiss();
    }

    /**
     * Repeats the reminder rescheduling of onBackPressed when fromNotification is set, without
     * opening the home activity. System.gc only asks for a collection.
     */
    @Override
    protected void onDestroy() {
        if (fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);

            Intent serviceIntent = new Intent(getApplicationContext(),
                    ShowPhotoNotification.class);

            PendingIntent pendingIntent = PendingIntent.getService(
                    getApplicationContext(), 0, serviceIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis()
                    + KeyboardSettings.notificationDelay);
            prefsEditor.putLong("CurrentMiliSeconds",
                    System.currentTimeMillis());
            prefsEditor.commit();
            cal.set(Calendar.HOUR_OF_DAY, KeyboardSettings.notificationHour);
            cal.set(Calendar.MINUTE, KeyboardSettings.notificationMinute);
            cal.add(Calendar.MINUTE, KeyboardSettings.notificationExtraMinute);

            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Stores textColor as the shared label colour, marks a custom colour in use, saves both, then
     * redraws and shows a toast after the usual 2 s / 3 s wait.
     */
    void applyTextColor(boolean setInPrefs) {
        KeyboardSettings.textColorCode = textColor;
        KeyboardSettings.customColorEnabled = true;
        prefsEditor.putBoolean("isColorCodeChange", true);

        prefsEditor.putInt("textColorCode", KeyboardSettings.textColorCode);

        if (KeyboardSettings.useApply)
            prefsEditor.apply();
        else
            prefsEditor.commit();

        showWaitDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTypefaceAndColors();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogs();
                Toast.makeText(getApplicationContext(), "Color Successfully Set", Toast.LENGTH_SHORT).show();
            }
        }, 3000);
    }

    /**
     * Restores the theme background for the current orientation off the main thread and clears
     * that orientation's photo flag, then on the main thread reloads the preview and redraws.
     * onPreExecute shows its own progress dialog and disables the buttons; onPostExecute dismisses
     * it and re-enables them.
     */
    class BackgroundApplyTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            // Resource themes pass themeIndex to a KeyboardSettings call chosen by orientation;
            // downloaded themes call a reset chosen the same way. These run on the worker thread.
            if (!KeyboardSettings.onlineThemeSelected) {
                if (!isLandscape) {
                    KeyboardSettings.applyThemeKeepingLandscapePhoto(getApplicationContext(), themeIndex);

                } else {

                    KeyboardSettings.applyThemeKeepingPortraitPhoto(getApplicationContext(), themeIndex);
                }
            } else {

                if (!isLandscape) {
                    KeyboardSettings.resetDownloadedPortraitImage(getApplicationContext());

                } else {
                    KeyboardSettings.resetDownloadedLandscapeImage(getApplicationContext());
                }

            }
            // Clearing this flag is what lets onPostExecute end on the select-photo panel.
            if (!isLandscape) {
                KeyboardSettings.isPhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", false);
            } else {
                KeyboardSettings.isLandscapePhotoSet = false;
                prefsEditor.putBoolean("isLandScapePhotoSet", false);
            }

            if (KeyboardSettings.useApply)
                prefsEditor.apply();
            else
                prefsEditor.commit();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Reloads the saved image for this orientation onto a white backing; a missing file
            // leaves only the white.
            if (!isLandscape) {
                previewImage.setBackgroundColor(Color.WHITE);
                previewImage.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir()
                                + "/"
                                + "keyboard_image.png"));

            } else {
                previewImage.setBackgroundColor(Color.WHITE);
                previewImage.setImageBitmap(BitmapFactory
                        .decodeFile(getFilesDir()
                                + "/"
                                + "keyboard_image_land.png"));
            }

            // The photo flag for this orientation is now false and clearClickListener cleared its
            // colour flag, so the checks below leave the select-photo panel showing.
            changePhotoLayout.setVisibility(View.GONE);
            selectPhotoLayout.setVisibility(View.VISIBLE);
            if (!isLandscape) {
                if (!KeyboardSettings.isPhotoSet) {
                    changePhotoLayout.setVisibility(View.GONE);
                    selectPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    changePhotoLayout.setVisibility(View.VISIBLE);
                    selectPhotoLayout.setVisibility(View.GONE);
                }

            } else {
                if (!KeyboardSettings.isLandscapePhotoSet) {
                    changePhotoLayout.setVisibility(View.GONE);
                    selectPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    changePhotoLayout.setVisibility(View.VISIBLE);
                    selectPhotoLayout.setVisibility(View.GONE);
                }
            }
            updateChangePhotoVisibility();
            applyTypefaceAndColors();
            clearKeyBackgrounds();
            applyKeyBackgrounds();
            enableButtons();
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground, so the buttons are disabled before any work
         * starts.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ThemeEditorActivity.this);
            progressDialog.setTitle("Please Wait..");
            progressDialog.setMessage("Setting Theme Background");
            progressDialog.setCancelable(false);
            disableButtons();
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Items of the settings popup; their positions are the cases in the click handler of
     * showSettingsPopup.
     */
    String[] menuItems = new String[]{"Tell Your Friend",
            "Rate Us"};

    /**
     * Shows a drop-down menu under the settings button, offset by popup_x and popup_y. Position 0
     * shares a store link for this package as plain text through a chooser; position 1 opens the
     * store app, falling back to the web page. The popup closes after either.
     */
    @SuppressLint("NewApi")
    public void showSettingsPopup(final Context context, ImageButton parent) {

        LayoutInflater layoutInflater = (LayoutInflater)
                getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(
                R.layout.popupdialog, null);
        ListView listView = (ListView) popupView
                .findViewById(R.id.listView1);
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.menu_list_items_green,
                R.id.textdata, menuItems);
        listView.setAdapter(menuAdapter);
        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // A non-null background lets the focusable popup close on an outside touch or back press
        // on older platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.PauseDialogAnimation);
        popup.showAsDropDown(
                parent,
                (int) getResources().getDimension(R.dimen.popup_x),
                (int) getResources().getDimension(R.dimen.popup_y));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                switch (position) {

                    case 0:
                        try {
                            Intent sharingIntent = new Intent(
                                    Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String shareBody = "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id="
                                    + context.getPackageName() + " \n\n";
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(R.string.app_name));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                                    shareBody);
                            startActivity(Intent.createChooser(sharingIntent,
                                    "Choose one"));
                        } catch (Exception e) {
                        }
                        break;

                    case 1:

                        // If no app handles the market scheme, ActivityNotFoundException leads to
                        // the browser fallback; a failure there is not caught.
                        Uri uri = Uri.parse("market://details?id="
                                + context.getPackageName());
                        Intent goToMarket = new Intent(
                                Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + context.getPackageName())));

                        }
                        break;

                    // Any other position returns without closing the popup; with two items none
                    // arrive.
                    default:
                        return;
                }
                popup.dismiss();
            }
        });
    }
}
