/*
 * Lets the user page through eight built-in theme previews and apply one. Pressing apply shows a
 * progress dialog, saves the choice 2 seconds later on the main thread, and closes the dialog.
 * Saving writes through one shared editor, both to static KeyboardSettings fields and to the
 * THEME_PREFS preferences. The pager can be switched between an image adapter and a fragment
 * adapter, each with its own page transformer.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.seltetra.keyboard.language.online.OnlineDictionary;

import java.util.ArrayList;

/**
 * Pager of eight built-in keyboard themes. Applying saves the theme at
 * KeyboardSettings.currentThemePosition and resets photo, colour and transparency customisations.
 */
public class SliderThemeActivity extends AppCompatActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	AdManager bannerAd;
	private ViewPager viewPager;
	ImageButton backButton, applyButton;
	private ThemeImageAdapter imageAdapter;
	private ThemeFragmentAdapter cardFragmentAdapter;
	private CardElevationPageListener imageCardListener;
	private CardElevationPageListener fragmentCardListener;
	/**
	 * False while the image adapter is shown and true while the fragment adapter is shown. It is
	 * flipped after each swap in onClick.
	 */
	private boolean showingFragments = false;
	private Button toggleButton;
	int themeIndex;

	/**
	 * Emptied in onStart each time the activity becomes visible.
	 */
	ArrayList<OnlineDictionary> onlineThemes = new ArrayList<OnlineDictionary>();

	// preferences object for select theme
	SharedPreferences prefs;
	private String prefsName = "THEME_PREFS";
	/**
	 * One editor is opened in onCreate and reused for every write, so values put before a commit
	 * are saved together with it.
	 */
	SharedPreferences.Editor prefsEditor;
	ProgressDialog progressDialog;

	/**
	 * Converts dp to pixels by multiplying by the display density. For example, 2 dp at density
	 * 2.75 gives 5.5 px, and the result is not rounded.
	 */
	public static float dpToPx(int valueInDp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return valueInDp * metrics.density;
	}

	/**
	 * Does nothing when no dialog exists or it is already closed. Any exception while closing is
	 * ignored.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Creates a new non-cancellable dialog each time and replaces the reference to any earlier
	 * one.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Applying theme...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Waits 2000 ms on the Handler of the calling thread, then saves the theme and writes
	 * selectedThemeNo.
	 */
	private void saveThemeDelayed(final int index) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				saveThemeSelection(index);
				if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet || KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged) {

				}

				prefsEditor.putInt("selectedThemeNo", index);

				prefs.getInt("tmpPos", index);

				if (KeyboardSettings.useApply)
					prefsEditor.apply();
				else
					prefsEditor.commit();
				// The static copy is set after the preference write, so
				// KeyboardSettings.selectedThemeNo matches the saved value.
				KeyboardSettings.selectedThemeNo = index;
				Log.e("selectedthemeNo:", KeyboardSettings.selectedThemeNo + "");
			}
		}, 2000);
	}

	/**
	 * The dialog is shown at 0 ms. At 2000 ms saveThemeSelection closes it and saves, and the 3000
	 * ms dismiss then finds it no longer showing and does nothing. Both index branches take the
	 * same path.
	 */
	public void applyTheme(final int index) {
		try {
			showProgress();
			if (index == 0) {
				saveThemeDelayed(index);
			} else {
				saveThemeDelayed(index);
			}

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					dismissProgress();

				}
			}, 3000);
		} catch (Exception e) {
			Log.e("Error apply theme:", "" + e);

		}
	}

	/**
	 * Resets every customisation to the chosen theme's defaults: full opacity, no portrait or
	 * landscape photo, and no custom background colours. Values go both to KeyboardSettings and to
	 * preferences.
	 */
	public void saveThemeSelection(int themeIndex) {
		// Closes the progress dialog as soon as the delayed save starts, about 2 s after apply.
		dismissProgress();
		KeyboardSettings.customColorEnabled = false;
		prefsEditor.putBoolean("isColorCodeChange", KeyboardSettings.customColorEnabled);
		prefsEditor.putBoolean("isSelectedAll", false);
		prefsEditor.putBoolean("onlineThemeSelected", false);

		prefsEditor.putInt("KeyTrans", 255);
		KeyboardSettings.keyTransparency = 255;
		prefsEditor.putInt("transparentTopbg", 255);
		KeyboardSettings.topBgTransparency = 255;
		KeyboardSettings.customThemeActive = false;
		this.themeIndex = themeIndex;
		// Indexes 0 to 3 are given their own value again, and any other index keeps the value set
		// just above, so this.themeIndex always equals the argument.
		switch (themeIndex) {

		case 0:
			this.themeIndex = 0;
			break;
		case 1:
			this.themeIndex = 1;
			break;
		case 2:
			this.themeIndex = 2;
			break;
		case 3:
			this.themeIndex = 3;
			break;

		}

		// Text and hint colour follow the theme only when themeColors covers the index. For
		// example, index 5 with a 4-entry array leaves both colours as they were.
		if (KeyboardService.themeColors != null) {
			if (KeyboardService.themeColors.length > this.themeIndex) {
				KeyboardSettings.textColorCode = KeyboardService.themeColors[this.themeIndex];
				KeyboardSettings.hintColor = KeyboardService.themeColors[this.themeIndex];
				prefsEditor.putInt("textColorCode", KeyboardService.themeColors[this.themeIndex]);
				prefsEditor.putInt("hintColorCode", KeyboardService.themeColors[this.themeIndex]);
			}
		}

		KeyboardSettings.applyKeyboardTheme(getApplicationContext(), this.themeIndex);
		KeyboardSettings.isPhotoSet = false;
		KeyboardSettings.isLandscapePhotoSet = false;
		prefsEditor.putBoolean("isPhotoSet", KeyboardSettings.isPhotoSet);
		prefsEditor.putBoolean("isLandScapePhotoSet", KeyboardSettings.isLandscapePhotoSet);
		KeyboardSettings.isPortraitBgColorChanged = false;
		prefsEditor.putBoolean("ispotraitbgcolorchange", KeyboardSettings.isPortraitBgColorChanged);
		KeyboardSettings.isLandscapeBgColorChanged = false;
		prefsEditor.putBoolean("islandscapebgcolorchange", KeyboardSettings.isLandscapeBgColorChanged);
		// The flags are saved first. tmpPos is then put and saved by a second apply or commit.
		if (KeyboardSettings.useApply)
			prefsEditor.apply();
		else
			prefsEditor.commit();

		prefsEditor.putInt("tmpPos", this.themeIndex);

		KeyboardSettings.selectedThemeNo = this.themeIndex;
		if (KeyboardSettings.useApply)
			prefsEditor.apply();
		else
			prefsEditor.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_slider);

		bannerAd = new AdManager();
		bannerAd.loadBannerAd(getApplicationContext(),
				(RelativeLayout) findViewById(R.id.ad_container), false,
				AdSize.BANNER_HEIGHT_90);
		bannerAd.loadInterstitialAd(SliderThemeActivity.this, this);

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);

		prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// get resources
		Drawable myDrawable = getApplicationContext().getResources()
				.getDrawable(R.drawable.theme1_bg);
		imageAdapter = new ThemeImageAdapter();

		// add the 8 views

		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme2_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme3_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme4_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme5_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme6_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme7_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		myDrawable = getApplicationContext().getResources().getDrawable(
				R.drawable.theme8_bg);
		imageAdapter.addTheme(new ThemeItem(myDrawable));

		// dpToPx(2, ...) hands the fragment adapter the pixel size of two density-independent
		// pixels.
		cardFragmentAdapter = new ThemeFragmentAdapter(getSupportFragmentManager(), dpToPx(2,
				SliderThemeActivity.this), SliderThemeActivity.this);

		// Both listeners are built up front so onClick can swap adapter and transformer as
		// matching pairs.
		imageCardListener = new CardElevationPageListener(viewPager,
				imageAdapter);
		fragmentCardListener = new CardElevationPageListener(viewPager, cardFragmentAdapter);

		imageCardListener.setEnlarged(true);
		fragmentCardListener.setEnlarged(true);

		viewPager.setAdapter(imageAdapter);
		// false keeps the default page drawing order.
		viewPager.setPageTransformer(false, imageCardListener);
		// Keeps up to three pages on each side of the current one alive, so neighbouring previews
		// are not rebuilt while swiping.
		viewPager.setOffscreenPageLimit(3);

		backButton = (ImageButton) findViewById(R.id.button1);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		applyButton = (ImageButton) findViewById(R.id.btnapply);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Applies the position the pager's listener stored in KeyboardSettings.currentThemePosition.
				applyTheme(KeyboardSettings.currentThemePosition);
				
			}
		});
	}

	@Override
	protected void onStart() {
		if (onlineThemes != null) {
			this.onlineThemes.clear();
		}
		super.onStart();
	}

	/**
	 * Switches the pager between the two adapters, each paired with its own page listener.
	 * showingFragments records which one is now shown.
	 */
	@Override
	public void onClick(View v) {
		if (!showingFragments) {
			toggleButton.setText("Views");
			viewPager.setAdapter(cardFragmentAdapter);
			viewPager.setPageTransformer(false, fragmentCardListener);

		} else {
			toggleButton.setText("Fragments");
			viewPager.setAdapter(imageAdapter);
			viewPager.setPageTransformer(false, imageCardListener);

		}
		showingFragments = !showingFragments;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
