/*
 * Shows a preview of one asset theme folder and applies that folder's first image as the keyboard
 * theme. The image is applied either straight away, when the ByPass extra is true, or when Apply
 * is tapped. onCreate reads the intent extras and the saved preferences, builds asset URIs for the
 * folder and marks whether this theme is already the selected one. applyTheme and onClick write
 * the choice to the shared editor and to the KeyboardSettings statics, show a progress dialog and
 * post finishApply at 2 s and the dialog's dismissal at 3 s. finishApply then picks how to apply
 * the theme around any photo or background colour, asking the user first when asksToKeepPhoto is
 * true, and saves the editor.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.seltetra.keyboard.language.adapter.LanguageEntry;
import com.seltetra.keyboard.language.online.ListThemeActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the first image of one asset theme folder and applies that theme. Settings go to the
 * SharedPreferences editor and to KeyboardSettings statics, and are persisted only when finishApply
 * calls apply or commit.
 */
public class ApplySingleThemeActivity extends Activity implements View.OnClickListener {


	/**
	 * Set in onCreate to the current instance. The dialogs and KeyboardSettings calls in finishApply
	 * use it as their Context.
	 */
	static Activity themeActivity;
	/**
	 * File names inside the theme's asset folder, in the order AssetManager.list returns them.
	 */
	String[] themeFiles;
	String folderName;
	ArrayList<LanguageEntry> themeItems = new ArrayList<LanguageEntry>();
	ImageView checkboxIcon;
	ImageView themePreview;
	/**
	 * Position from the intent, default 0. It is saved as theme_no and folderPosition and becomes
	 * themeIndex for KeyboardSettings.
	 */
	int folderPosition;

	/**
	 * A static theme never triggers the keep-photo question and keeps any cropped photo when
	 * applied.
	 */
	boolean staticTheme;
	ProgressDialog progressDialog;
	/**
	 * Set only when the portrait photo file exists in the files dir.
	 */
	String imagePath = null;
	/**
	 * Loaded from isSelectedAll and forced back to false unless the saved folder matches this one.
	 */
	boolean selectedAll;
	SharedPreferences prefs;
	/**
	 * One editor shared by every write in this class. Nothing reaches storage until apply or
	 * commit runs.
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Read from the ByPass extra in onCreate.
	 */
	boolean byPass = false;


	/**
	 * Returns entry names relative to the given asset folder and passes any IOException to the
	 * caller.
	 */
	private String[] listAssets(String folder) throws IOException {
		AssetManager assetManager = getAssets();
		return assetManager.list(folder);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while the preview and the delayed apply steps run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_apply_single_theme_green);
		themeActivity = this;

		Typeface font = Typeface.createFromAsset(getAssets(), "heavy.otf");
		TextView tv = (TextView) findViewById(R.id.keyboardstyletext);
		tv.setTypeface(font);
		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		final ImageButton btnkeyboardSetting = (ImageButton) findViewById(R.id.btnkeyboardSetting);
		btnkeyboardSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showThemeMenu(getApplicationContext(), btnkeyboardSetting);
			}
		});

		// Preferences are opened through ListThemeActivity.current, so that static must already be
		// set when this screen starts.
		prefs = ListThemeActivity.current.getSharedPreferences(KeyboardSettings.prefsName, MODE_PRIVATE);
		prefsEditor = prefs.edit();

		selectedAll = prefs.getBoolean("isSelectedAll", false);
		// Default folder used when nothing has been saved yet. It matches the folder part of the
		// default selectedTheme below.
		String savedFolderName = prefs.getString("folderName", "0clouds");

		// The caller must supply folderName. Stripping ".png" turns a name such as "0clouds.png"
		// into the asset folder "0clouds".
		folderName = getIntent().getStringExtra("folderName").replace(".png", "");
		staticTheme = getIntent().getBooleanExtra("staticTheme", false);

		if (selectedAll) {
			if (!folderName.equals(savedFolderName)) {
				selectedAll = false;
			}
		}

		folderPosition = getIntent().getIntExtra("folderPosition", 0);

		try {
			themeFiles = listAssets(folderName);
			listAssets("background");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Portrait photo path, the same file CropImageActivity writes the cropped image to.
		File keyboardImage = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");

		for (int i = 0; i < themeFiles.length; i++) {
			LanguageEntry entry = new LanguageEntry();
			entry.name = "file:///android_asset/" + folderName + "/" + themeFiles[i];
			themeItems.add(entry);

		}
		// Saved values are stored relative to the asset root, so the prefix makes them comparable
		// with themeItems names.
		String selectedTheme = "file:///android_asset/" + prefs.getString("selectedTheme", "0clouds/clouds 1.png");

		if (keyboardImage.exists()) {

			imagePath = getFilesDir().getAbsolutePath() + "/keyboard_image.png";
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(imagePath, options);
		}
		checkboxIcon = (ImageView) findViewById(R.id.iv_checkbox);

		themePreview = (ImageView) findViewById(R.id.ivTheme);
		applyButton = (ImageButton) findViewById(R.id.ApplyTheme);
		TextView keyboardstyletext = (TextView) findViewById(R.id.keyboardstyletext);
		try {
			String titleText;
			// The title drops the first character, capitalises the next one and the first letter
			// of the last word. For example, "0blue sky" gives "B" + "lue" + " " + "S" + "ky" =
			// "Blue Sky Theme", and "0clouds" gives "Clouds Theme". Any middle words keep their
			// case.
			if (folderName.contains(" ")) {
				String firstChar = String.valueOf(folderName.toUpperCase().subSequence(1, 2));
				String restChars = folderName.substring(2, folderName.lastIndexOf(" "));
				String lastWordFirstChar = folderName
						.substring(folderName.lastIndexOf(" ") + 1, folderName.lastIndexOf(" ") + 2)
						.toUpperCase();
				String lastWordRest = folderName.substring(folderName.lastIndexOf(" ") + 2,
						folderName.length());

				titleText = firstChar + restChars + " " + lastWordFirstChar
						+ lastWordRest + " Theme";
			} else {
				String firstChar = String.valueOf(folderName.toUpperCase().subSequence(1, 2));
				String restChars = folderName.substring(2, folderName.length());
				titleText = firstChar + restChars + " Theme";
			}
			keyboardstyletext.setText(titleText);
		} catch (Exception e) {
			keyboardstyletext.setText("Keyboard Theme");
		}
		applyButton.setOnClickListener(this);

		// if such theme was previously selected
		if (selectedTheme.equals(themeItems.get(0).name)) {
			checkboxIcon.setVisibility(View.VISIBLE);

			// The theme already in use cannot be applied again by tapping.
			applyButton.setEnabled(false);
			applyButton.setClickable(false);

		} else {
			checkboxIcon.setVisibility(View.GONE);
		}

		// Picasso loads the first asset image through its android_asset URI.
		Picasso.with(themeActivity).load(themeItems.get(0).name).into(themePreview);

		getIntent().getStringExtra("packName").toString();
		// ByPass defaults to true, so unless the caller passes false the theme is applied without
		// a tap on Apply.
		byPass = getIntent().getBooleanExtra("ByPass", true);

		if (byPass) {
			applyTheme();
			// finish() does not cancel the runnables that applyTheme posted, so finishApply still
			// runs about 2 s later. The screen stays open when finishApply will ask the user.
			if (!asksToKeepPhoto())
				finish();
		}
	}

	@SuppressLint("NewApi")
	public void showThemeMenu(final Context context, ImageButton anchor) {
		String[] menuItems = { "Tell Your Friend", "Rate Us", };

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.popupdialog, null);

		ListView lv = (ListView) layout.findViewById(R.id.listView1);

		ArrayAdapter<String> adp = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.menu_list_items_green, R.id.textdata, menuItems);
		lv.setAdapter(adp);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);

		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, (int) getResources().getDimension(R.dimen.checkbox_popup_y));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
				case 0:
					try {
						String shareBody = "\nLet me recommend you this application\n\n"
								+ "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";

						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								getResources().getString(R.string.app_name));
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						startActivity(Intent.createChooser(sharingIntent, "Choose one"));
					} catch (Exception e) {
					}
					break;

				case 1:
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						String webUrl="http://play.google.com/store/apps/details?id=" + context.getPackageName();
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
						startActivity(viewIntent);
					}
					break;
				default:
					// Leaves the popup open for any position other than the two items.
					return;
				}
				popupWindow.dismiss();
			}
		});
	}

	ImageButton applyButton;

	/**
	 * Records the choice in the editor and KeyboardSettings, then calls finishApply after 2 s and hides
	 * the progress dialog after 3 s.
	 */
	public void applyTheme() {
		checkboxIcon.setVisibility(View.VISIBLE);
		selectedAll = false;
		KeyboardSettings.customColorEnabled = false;
		prefsEditor.putBoolean("isColorCodeChange", false);
		KeyboardSettings.isStaticTheme = staticTheme;
		prefsEditor.putInt("theme_no", folderPosition);
		prefsEditor.putBoolean("isSelectedAll", false);
		prefsEditor.putBoolean("staticTheme", staticTheme);
		// Stores the path without the asset prefix, such as "0clouds/clouds 1.png", which is the
		// form onCreate reads back.
		prefsEditor.putString("selectedTheme", themeItems.get(0).name.replace("file:///android_asset/", ""));
		prefsEditor.putString("folderName", folderName);
		prefsEditor.putInt("folderPosition", folderPosition);
		prefsEditor.putBoolean("onlineThemeSelected", false);
		prefsEditor.putInt("KeyTrans", 255);
		// Statics such as keyTransparency change in memory at once, while their matching editor
		// values persist only when finishApply saves.
		KeyboardSettings.keyTransparency = 255;
		prefsEditor.putInt("transparentTopbg", 255);
		KeyboardSettings.topBgTransparency = 255;
		prefsEditor.putString("packName", getPackageName());
		KeyboardSettings.onlineThemeSelected = false;
		int themeNo = folderPosition;

		// Cases 0 to 3 map to themselves and other values pass through unchanged, so themeNo
		// always equals folderPosition.
		switch (themeNo) {
			case 0:
				themeNo = 0;
				break;
			case 1:
				themeNo = 1;
				break;
			case 2:
				themeNo = 2;
				break;
			case 3:
				themeNo = 3;
				break;
		}
		themeIndex = themeNo;
		// Text and hint colours change only when themeColors has an entry at themeNo. For example,
		// with 4 colours and position 5 the previous colours stay.
		if (KeyboardService.themeColors != null && KeyboardService.themeColors.length > themeNo) {
			KeyboardSettings.textColorCode = KeyboardSettings.hintColor = KeyboardService.themeColors[themeNo];
			prefsEditor.putInt("textColorCode", KeyboardService.themeColors[themeNo]);
			prefsEditor.putInt("hintColorCode", KeyboardService.themeColors[themeNo]);
		}
		showProgress();
		// Handler binds to the main looper because this runs on the UI thread. The 2 s step runs
		// while the progress dialog is still up, and the 3 s step closes it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishApply();
			}
		}, 2000);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
			}
		}, 3000);
	}

	@Override
	public void onClick(View view) {
		checkboxIcon.setVisibility(View.VISIBLE);
		selectedAll = false;
		KeyboardSettings.customColorEnabled = false;
		prefsEditor.putBoolean("isColorCodeChange", false);
		KeyboardSettings.isStaticTheme = staticTheme;
		prefsEditor.putInt("theme_no", folderPosition);
		prefsEditor.putBoolean("isSelectedAll", false);
		prefsEditor.putBoolean("staticTheme", staticTheme);
		prefsEditor.putString("selectedTheme", themeItems.get(0).name.replace("file:///android_asset/", ""));
		prefsEditor.putString("folderName", folderName);
		prefsEditor.putInt("folderPosition", folderPosition);
		prefsEditor.putBoolean("onlineThemeSelected", false);
		prefsEditor.putInt("KeyTrans", 255);
		KeyboardSettings.keyTransparency = 255;
		prefsEditor.putInt("transparentTopbg", 255);
		KeyboardSettings.topBgTransparency = 255;
		prefsEditor.putString("packName", getPackageName());
		KeyboardSettings.onlineThemeSelected = false;
		int themeNo = folderPosition;

		switch (themeNo) {
			case 0:
				themeNo = 0;
				break;
			case 1:
				themeNo = 1;
				break;
			case 2:
				themeNo = 2;
				break;
			case 3:
				themeNo = 3;
				break;
		}
		themeIndex = themeNo;
		if (KeyboardService.themeColors != null && KeyboardService.themeColors.length > themeNo) {
			KeyboardSettings.textColorCode = KeyboardSettings.hintColor = KeyboardService.themeColors[themeNo];
			prefsEditor.putInt("textColorCode", KeyboardService.themeColors[themeNo]);
			prefsEditor.putInt("hintColorCode", KeyboardService.themeColors[themeNo]);
		}
		showProgress();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishApply();
			}
		}, 2000);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
			}
		}, 3000);

	}

	/**
	 * Checks isShowing and catches errors because the 3 s runnable can fire after the activity has
	 * finished and the dialog's window is gone.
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
	 * Creates a new non-cancelable dialog on each call and replaces the reference the lifecycle
	 * methods dismiss.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(ApplySingleThemeActivity.this);
		progressDialog.setMessage("Applying theme...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Set by applyTheme or onClick before finishApply reads it, 2 s later.
	 */
	int themeIndex;

	/** A non-static theme over a photo or background colour asks the user before replacing it. */
	private boolean asksToKeepPhoto() {
		return !staticTheme && (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet
				|| KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged);
	}

	/**
	 * When asksToKeepPhoto is true, opens ListThemeActivity with tmpPos and isphoto and then shows
	 * a non-cancelable Yes/No dialog. Otherwise it applies the theme at once and finishes.
	 * Choosing Yes applies the full theme and clears all four photo and background-colour flags.
	 * Choosing No keeps the landscape photo if it is set, else the portrait photo, and clears only
	 * the other photo flag. If no photo is set, No applies the full theme.
	 */
	public void finishApply() {

		if (asksToKeepPhoto()) {
			Intent listIntent = new Intent(ApplySingleThemeActivity.this, ListThemeActivity.class);
			listIntent.putExtra("tmpPos", themeIndex);
			listIntent.putExtra("isphoto", true);
			startActivity(listIntent);

			// themeActivity is this instance, set in onCreate, so the dialog attaches to this
			// screen's window.
			AlertDialog.Builder alert = new AlertDialog.Builder(themeActivity);
			alert.setCancelable(false);
			alert.setMessage(R.string.Alert_string)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							KeyboardSettings.applyKeyboardTheme(themeActivity, themeIndex);
							KeyboardSettings.isPhotoSet = false;

							KeyboardSettings.isLandscapePhotoSet = false;
							prefsEditor.putBoolean("isPhotoSet",
									false);
							prefsEditor.putBoolean("isLandScapePhotoSet",
									false);
							KeyboardSettings.isPortraitBgColorChanged = false;

							prefsEditor.putBoolean("ispotraitbgcolorchange",
									false);
							KeyboardSettings.isLandscapeBgColorChanged = false;
							prefsEditor
									.putBoolean("islandscapebgcolorchange",
											false);
							if (KeyboardSettings.useApply) {
								prefsEditor.apply();
							} else {
								prefsEditor.commit();
							}

							finish();

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// When both photos are set, the else branch below keeps the landscape
							// photo and clears isPhotoSet.
							if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet) {

								if (!KeyboardSettings.isLandscapePhotoSet) {
									KeyboardSettings.isLandscapePhotoSet = false;
									prefsEditor.putBoolean(
											"isLandScapePhotoSet", false);
									KeyboardSettings.applyThemeKeepingPortraitPhoto(themeActivity, themeIndex);

								} else {
									KeyboardSettings.isPhotoSet = false;

									prefsEditor
											.putBoolean("isPhotoSet", false);
									KeyboardSettings.applyThemeKeepingLandscapePhoto(themeActivity, themeIndex);

								}

							} else {
								KeyboardSettings.applyKeyboardTheme(themeActivity, themeIndex);
								KeyboardSettings.isPhotoSet = false;

								KeyboardSettings.isLandscapePhotoSet = false;
								prefsEditor.putBoolean("isPhotoSet",
										false);
								prefsEditor.putBoolean("isLandScapePhotoSet",
										false);

							}

							if (KeyboardSettings.useApply) {
								prefsEditor.apply();
							} else {
								prefsEditor.commit();
							}
							finish();

						}
					}).show();
		} else {

			// A static theme keeps whichever photo exists and writes no flags, so its settings are
			// saved only by the save at the end of this method.
			if (staticTheme) {
				if (!(KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet)) {
					KeyboardSettings.applyKeyboardTheme(themeActivity, themeIndex);

				} else {
					if (!KeyboardSettings.isLandscapePhotoSet) {

						KeyboardSettings.isLandscapePhotoSet = false;
						KeyboardSettings.applyThemeKeepingPortraitPhoto(themeActivity, themeIndex);
					} else {

						KeyboardSettings.applyThemeKeepingLandscapePhoto(themeActivity, themeIndex);

					}
				}
			} else {

				// Reached only for non-static themes with all four flags already false. Clearing
				// them and writing them keeps the stored values in line.
				KeyboardSettings.isPortraitBgColorChanged = false;
				prefsEditor.putBoolean("ispotraitbgcolorchange",
						false);
				KeyboardSettings.isLandscapeBgColorChanged = false;
				prefsEditor
						.putBoolean("islandscapebgcolorchange",
								false);

				if (!(KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet)) {
					KeyboardSettings.applyKeyboardTheme(themeActivity, themeIndex);
					KeyboardSettings.isPhotoSet = false;

					KeyboardSettings.isLandscapePhotoSet = false;
					prefsEditor.putBoolean("isPhotoSet",
							false);
					prefsEditor.putBoolean("isLandScapePhotoSet",
							false);

				} else {
					if (!KeyboardSettings.isLandscapePhotoSet) {

						KeyboardSettings.isLandscapePhotoSet = false;
						prefsEditor.putBoolean(
								"isLandScapePhotoSet", false);
						KeyboardSettings.applyThemeKeepingPortraitPhoto(themeActivity, themeIndex);
					} else {
						KeyboardSettings.isPhotoSet = false;

						prefsEditor
								.putBoolean("isPhotoSet", false);
						KeyboardSettings.applyThemeKeepingLandscapePhoto(themeActivity, themeIndex);

					}
				}

				if (KeyboardSettings.useApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
			}
			// finish does not return, so the code below still runs.
			finish();

		}
		// Runs on both paths, including straight after the dialog appears and before the user
		// answers. The dialog buttons then save the editor again.
		prefsEditor.putInt("tmpPos", themeIndex);
		KeyboardSettings.selectedThemeNo = folderPosition;
		if (KeyboardSettings.useApply) {
			prefsEditor.apply();
		} else {
			prefsEditor.commit();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Lifecycle calls close the dialog so it does not outlive the window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing, for example when finishApply starts ListThemeActivity, closes the progress
		// dialog before the 3 s dismissal runs.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
