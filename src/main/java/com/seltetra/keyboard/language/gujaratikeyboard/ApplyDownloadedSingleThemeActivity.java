/*
 * Shows one downloaded keyboard theme, found in a folder taken from the launching intent, and lets
 * the user apply it. onCreate derives themeFolder, lists the theme's thumbnails, builds the title
 * from the folder name, and marks the theme as applied when the stored selection matches its first
 * thumbnail. The apply button runs onClick, which saves the selection through the shared
 * prefsEditor and shows a progress dialog. Two seconds later finishApply works out the text
 * colour, settles any custom photo or background colour with the user, saves again, broadcasts the
 * change and leaves through onBackPressed. onCreate must run first, since prefsEditor, themeFolder
 * and thumbPaths are all set there; a popup menu also offers sharing the app and opening its store
 * page.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetra.keyboard.language.online.ImageLoader;
import com.seltetra.keyboard.language.online.ListThemeActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own click listener, and onCreate registers it only on the apply button, so
 * onClick handles nothing else.
 */
public class ApplyDownloadedSingleThemeActivity extends AppCompatActivity implements View.OnClickListener {
    public static ApplyDownloadedSingleThemeActivity activeInstance = null;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Filled once in onCreate from listThemeFiles, so it holds seven entries, some possibly null.
     * Only index 0 is read, both as the preview image and as the stored selection.
     */
    ArrayList<String> thumbPaths = new ArrayList<>();
    TextView titleView;
    ImageButton btnApplyTheme;
    ImageView ivCheckBox;
    ImageView ivTheme;
    ImageLoader imageLoader;
    /**
     * The "packName" extra with its last path segment removed, so "a/b/c" becomes "a/b". It is the
     * base for the themethumb and theme0 paths and is saved under both packName and folderName.
     */
    String themeFolder;
    String[] themeThumbs;
    /**
     * Set in onCreate only when keyboard_image.png exists in the app's files directory; otherwise
     * it stays null.
     */
    String keyboardImagePath;
    /**
     * The order matters: showThemeMenu treats position 0 as sharing and position 1 as rating.
     */
    String[] menuItems;
    ProgressDialog progressDialog;
    /**
     * Read from the "frmDownload" extra; when true, onBackPressed reopens the theme list before
     * finishing.
     */
    boolean fromDownload = false;

    public ApplyDownloadedSingleThemeActivity() {
        keyboardImagePath = null;
        menuItems = new String[]{"Tell Your Friend", "Rate Us"};
    }

    /**
     * Looks in themeFolder + "/" + folderName, so themeFolder must already be set. The slots
     * follow the order File.listFiles returns, which is not sorted, so index 0 is whichever file
     * it lists first.
     */
    private String[] listThemeFiles(String folderName) {
        // Always returns seven slots. A folder with fewer files, or no folder, leaves the rest
        // null, and thumbPaths receives those nulls too. An eighth file throws inside the loop,
        // the catch logs it, and the first seven are kept.
        String[] items = new String[7];
        try {
            File file = new File(themeFolder + "/" + folderName);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                int i = 0, j = 0;
                // If listFiles returns null, reading its length throws, the catch logs it, and all
                // seven slots stay null.
                int cnt = files.length;
                while (i < cnt) {
                    items[j++] = files[i].getAbsolutePath();
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The isShowing check makes repeat calls do nothing, which matters because both the
     * three-second timer and onDestroy call this. Any exception from dismissing is ignored.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable, so back or an outside touch cannot close it while the delayed apply is
     * pending. Each call replaces the field with a new dialog.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Applying theme...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Runs from the two-second timer posted by onClick. Every path ends in onBackPressed; when the
     * alert is shown, that happens only after the user answers.
     */
    public void finishApply() {
        // Receivers must match this exact action string. themeFolder is sent as package, folder and
        // selected-package name alike.
        final Intent themeChangedIntent = new Intent("KEYBOARD_THEME_CHANGED");
        themeChangedIntent.putExtra("isOnline", true);
        themeChangedIntent.putExtra("isSelectAll", false);
        themeChangedIntent.putExtra("onlineSelectedPackageName", themeFolder);
        themeChangedIntent.putExtra("packName", themeFolder);
        themeChangedIntent.putExtra("folderName", themeFolder);
        themeChangedIntent.putExtra("onlineSelectedThemeNo", 0);
        int textColor;
        try {
            // decodeFile returns null for a missing or undecodable file, getPixel then throws, and
            // the text colour falls back to white. Otherwise the colour is the centre pixel of
            // colorcode.png.
            Bitmap colorCodeImage = BitmapFactory.decodeFile(themeFolder + "/theme0/colorcode.png");
            // For a 100 by 60 image this reads the pixel at (50, 30).
            textColor = colorCodeImage.getPixel(colorCodeImage.getWidth() / 2, colorCodeImage.getHeight() / 2);
        } catch (Exception e) {
            textColor = Color.WHITE;
        }
        themeChangedIntent.putExtra("textColorCode", textColor);
        // The keyboard reads these preferences (the folder is "folderName", saved by onClick);
        // every branch below saves them.
        prefsEditor.putBoolean("onlineThemeSelected", true);
        prefsEditor.putInt("textColorCode", textColor);
        // A custom photo or background colour in either orientation needs the user's answer. Yes
        // clears all four flags. No keeps them and restores stored settings only for orientations
        // without a photo. Each orientation without a kept photo gets the theme's picture.
        if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet || KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ApplyDownloadedSingleThemeActivity.this);
            builder.setCancelable(false);
            builder.setMessage(R.string.Alert_string)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            // Yes writes false for all four flags, so the stored state matches the
                            // cleared static fields, and sets photochange to true.
                            KeyboardSettings.isPhotoSet = false;
                            KeyboardSettings.isLandscapePhotoSet = false;
                            prefsEditor.putBoolean("isPhotoSet", KeyboardSettings.isPhotoSet);
                            prefsEditor.putBoolean("isLandScapePhotoSet", KeyboardSettings.isLandscapePhotoSet);
                            prefsEditor.putBoolean("photochange", true);
                            KeyboardSettings.isPortraitBgColorChanged = false;
                            prefsEditor.putBoolean("ispotraitbgcolorchange", KeyboardSettings.isPortraitBgColorChanged);
                            KeyboardSettings.isLandscapeBgColorChanged = false;
                            prefsEditor.putBoolean("islandscapebgcolorchange", KeyboardSettings.isLandscapeBgColorChanged);
                            KeyboardSettings.resetDownloadedPortraitImage(getApplicationContext());
                            KeyboardSettings.resetDownloadedLandscapeImage(getApplicationContext());

                            // Saving comes before sendBroadcast, so every key put in finishApply,
                            // including the text colour, is saved when the broadcast goes out.
                            // useApply chooses between apply, which writes to disk in the
                            // background, and commit, which waits for the write.
                            if (KeyboardSettings.useApply) {
                                prefsEditor.apply();
                            } else {
                                prefsEditor.commit();
                            }

                            sendBroadcast(themeChangedIntent);
                            // Closes this screen and, when it was opened from a download, returns
                            // to the theme list.
                            onBackPressed();

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    // photochange is false only on this path. Reaching the next check with both
                    // photo flags false means only a background colour change raised the alert.
                    prefsEditor.putBoolean("photochange", false);
                    if (!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet) {
                        KeyboardSettings.loadPreferences(getApplicationContext());
                    }
                    if (!KeyboardSettings.isLandscapePhotoSet) {
                        KeyboardSettings.resetDownloadedLandscapeImage(getApplicationContext());
                    }
                    if (!KeyboardSettings.isPhotoSet) {
                        KeyboardSettings.resetDownloadedPortraitImage(getApplicationContext());
                    }
                    if (KeyboardSettings.useApply) {
                        prefsEditor.apply();
                    } else {
                        prefsEditor.commit();
                    }

                    sendBroadcast(themeChangedIntent);
                    onBackPressed();
                }
            }).show();
        } else {
            // This branch runs only when all four flags are false. It writes false for each of
            // them into preferences, sets photochange to true and resets both downloaded images.
            KeyboardSettings.isPortraitBgColorChanged = false;
            prefsEditor.putBoolean("ispotraitbgcolorchange", KeyboardSettings.isPortraitBgColorChanged);
            KeyboardSettings.isLandscapeBgColorChanged = false;
            prefsEditor.putBoolean("islandscapebgcolorchange", KeyboardSettings.isLandscapeBgColorChanged);
            if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet) {
                if (KeyboardSettings.isLandscapePhotoSet) {
                    KeyboardSettings.isPhotoSet = false;
                    prefsEditor.putBoolean("isPhotoSet", KeyboardSettings.isPhotoSet);

                } else {

                    KeyboardSettings.isLandscapePhotoSet = false;
                    prefsEditor.putBoolean("isLandScapePhotoSet", KeyboardSettings.isLandscapePhotoSet);
                }
            } else {
                KeyboardSettings.isPhotoSet = false;
                KeyboardSettings.isLandscapePhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", KeyboardSettings.isPhotoSet);
                prefsEditor.putBoolean("isLandScapePhotoSet", KeyboardSettings.isLandscapePhotoSet);
            }

            prefsEditor.putBoolean("photochange", true);
            KeyboardSettings.resetDownloadedPortraitImage(getApplicationContext());
            KeyboardSettings.resetDownloadedLandscapeImage(getApplicationContext());

            // Saved before the broadcast, as in both dialog paths.
            if (KeyboardSettings.useApply) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
            sendBroadcast(themeChangedIntent);
            onBackPressed();
        }
        // In the dialog path this runs as soon as the alert is shown, before the user answers. In
        // the other path it runs after onBackPressed has called finish, which does not stop this
        // method.
        KeyboardSettings.onlineThemeNo = 0;
    }

    /**
     * Builds a new popup each time the settings button is pressed. The context argument only
     * supplies the package name used in both links.
     */
    @SuppressLint("NewApi")
    public void showThemeMenu(final Context context,
                                        final ImageButton btnSetting) {

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popupdialog, null);
        ListView menuList = (ListView) popupView.findViewById(R.id.listView1);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.menu_list_items_green,
                R.id.textdata, menuItems);

        menuList.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that, with the popup focusable, a touch outside it
        // closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
        // The anchor view only supplies the window. The popup sits at that window's top right,
        // lowered by the checkbox_popup_y dimension.
        popupWindow
                .showAtLocation(
                        btnSetting,
                        Gravity.TOP | Gravity.RIGHT,
                        0,
                        (int) getResources().getDimension(
                                R.dimen.checkbox_popup_y));
        menuList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        // Sharing sends the app name as the subject and a store link built from
                        // the package name. Any exception is ignored, and the popup still closes.
                        try {
                            final Intent shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                                    .getString(R.string.app_name));
                            shareIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "\nLet me recommend you this application\n\n"
                                            + "https://play.google.com/store/apps/details?id="
                                            + context.getPackageName() + " \n\n");
                            startActivity(Intent.createChooser(shareIntent, "Choose one"));
                        } catch (Exception e) {
                        }
                        break;

                    case 1:
                        // The market: link opens a store app. If no app handles it,
                        // ActivityNotFoundException leads to the same page over http.
                        Uri uri = Uri
                                .parse("market://details?id="
                                        + context.getPackageName());
                        Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(uriIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + context.getPackageName())));
                        }
                        break;

                    default:
                        return;
                }
                // Reached after either item, so the popup closes once its action has been started.
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Finishes in every case. With fromDownload, ListThemeActivity is started first with
     * FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is brought forward with the
     * activities above it cleared, and it is given TabPosition 1.
     */
    @Override
    public void onBackPressed() {
        if (fromDownload) {
            Intent intent = new Intent(getApplicationContext(), ListThemeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TabPosition", 1);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Loaded from the "isSelectedAll" preference and narrowed in onCreate, then set to false in
     * onClick.
     */
    boolean isselectedall;

    @Override
    public void onClick(View view) {
        // Preferences are saved right away, but the keyboard is told only when finishApply broadcasts
        // two seconds later.
        ivCheckBox.setVisibility(View.VISIBLE);
        // Applying a single theme turns select-all off.
        isselectedall = false;
        prefsEditor.putBoolean("isColorCodeChange", false);
        prefsEditor.putBoolean("isSelectedAll", isselectedall);
        prefsEditor.putBoolean("staticTheme", false);
        // On a later visit, onCreate compares the saved folderName with themeFolder to decide
        // whether a stored select-all still holds.
        prefsEditor.putString("packName", themeFolder);
        prefsEditor.putString("folderName", themeFolder);
        // Applying a theme resets key and top-bar transparency to 255, both in preferences and in
        // KeyboardSettings.
        prefsEditor.putInt("KeyTrans", 255);
        KeyboardSettings.keyTransparency = 255;
        prefsEditor.putInt("transparentTopbg", 255);
        KeyboardSettings.topBgTransparency = 255;

        // On a later visit, onCreate compares this with the first thumbnail to show the check mark
        // and disable the button.
        prefsEditor.putString("selectedTheme", thumbPaths.get(0));

        // useApply chooses apply or commit, as in finishApply.
        if (KeyboardSettings.useApply) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        showProgress();
        // The two timers run independently. finishApply fires after 2000 ms, and the progress dialog
        // closes after 3000 ms whether or not finishApply has shown its alert, or in onDestroy when
        // finishApply has finished the activity. dismissProgress swallows any exception.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finishApply();

            }
        }, 2000);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissProgress();
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_apply_single_theme_green);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "heavy.otf");
        TextView styleTextView = (TextView) findViewById(R.id.keyboardstyletext);
        styleTextView.setTypeface(font);

        // The intent must carry "packName"; without it, toString is called on null and onCreate
        // throws.
        themeFolder = getIntent().getStringExtra("packName").toString();

        try {
            // A missing extra gives the default false.
            fromDownload = getIntent().getBooleanExtra("frmDownload", false);
        } catch (Exception e) {

        }
        // The path must contain "/"; otherwise lastIndexOf gives -1 and substring throws.
        themeFolder = themeFolder.substring(0, themeFolder.lastIndexOf("/"));

        findViewById(R.id.BackButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ImageButton btnSetting = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        btnSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showThemeMenu(getApplicationContext(), btnSetting);
            }
        });
        // Static reference to the most recently created instance; onDestroy clears it.
        activeInstance = this;
        imageLoader = new ImageLoader(this, themeFolder);
        prefs = getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isselectedall = prefs.getBoolean("isSelectedAll", false);
        // "0clouds" is the folder assumed when none has been saved.
        String savedFolder = prefs.getString("folderName", "0clouds");

        // A stored select-all holds only for the folder currently in use and only while
        // KeyboardSettings.isSelectAllDisabled is false. Any other folder starts without it.
        if (isselectedall) {
            if (themeFolder.equals(savedFolder)) {
                if (KeyboardSettings.isSelectAllDisabled)
                    isselectedall = false;
            } else {
                isselectedall = false;
            }
        }
        // Reads themeFolder + "/themethumb"; all seven slots go into thumbPaths, nulls included.
        themeThumbs = listThemeFiles("themethumb");
        for (int a = 0; a < themeThumbs.length; a++) {
            thumbPaths.add(themeThumbs[a]);
        }

        // The default "" means the later equals call is never made on null.
        String savedTheme = prefs.getString("selectedTheme", "");
        File keyboardImage = new File(getFilesDir().getAbsolutePath()
                + "/keyboard_image.png");
        if (keyboardImage.exists()) {
            keyboardImagePath = getFilesDir().getAbsolutePath()
                    + "/keyboard_image.png";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(keyboardImagePath, options);
        }
        ivCheckBox = findViewById(R.id.iv_checkbox);
        ivTheme = findViewById(R.id.ivTheme);
        btnApplyTheme = findViewById(R.id.ApplyTheme);
        titleView = findViewById(R.id.keyboardstyletext);
        // The title comes from the last segment of themeFolder.
        String titleText = themeFolder.substring(themeFolder.lastIndexOf("/") + 1, themeFolder.length());
        // The "0" fills index 0, so subSequence(1, 2) of the upper-cased text is the first letter.
        // For "blue ocean", the text "0blue ocean" has its last space at 5, giving "B" + "lue" + "
        // " + "O" + "cean", shown as "Blue Ocean Theme". For "clouds" it gives "Clouds Theme".
        // Only the first letter and the one after the last space are capitalised.
        titleText = "0" + titleText;

        try {
            if (titleText.contains(" ")) {
                titleText = titleText.toUpperCase().subSequence(1, 2)
                        + titleText.substring(2, titleText.lastIndexOf(" ")) + " "
                        + titleText.substring(titleText.lastIndexOf(" ") + 1, titleText.lastIndexOf(" ") + 2).toUpperCase()
                        + titleText.substring(titleText.lastIndexOf(" ") + 2, titleText.length());

                titleView.setText(titleText + " Theme");
            } else {
                titleText = titleText.toUpperCase().subSequence(1, 2)
                        + titleText.substring(2, titleText.length());
                titleView.setText(titleText + " Theme");
            }
        } catch (Exception e) {
            // An empty name, or one ending in a space, pushes a substring index out of range, and
            // the title falls back to this text.
            titleView.setText("Keyboard Theme");
        }

        // The apply button's clicks go to this activity's onClick.
        btnApplyTheme.setOnClickListener(this);

        // thumbPaths.get(0) is the value onClick stores as "selectedTheme", so a match means this
        // theme is already applied and the button is disabled. With no thumbnails, get(0) is null
        // and equals returns false.
        if (savedTheme.equals(thumbPaths.get(0))) {
            ivCheckBox.setVisibility(View.VISIBLE);
            btnApplyTheme.setEnabled(false);
            btnApplyTheme.setClickable(false);
        } else {
            ivCheckBox.setVisibility(View.GONE);
        }

        // Shows the first thumbnail in the preview image.
        imageLoader.displayImage(thumbPaths.get(0),
                ivTheme);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        // Cleared only when it still points here, so destroying an older instance leaves a newer
        // one's reference in place.
        if (activeInstance == this) activeInstance = null;
        super.onDestroy();
    }
}
