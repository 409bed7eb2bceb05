/*
 * Crops the photo saved in ThemeEditorActivity.tempPhotoFile to a fixed keyboard aspect ratio. It
 * then saves the crop as the portrait or landscape keyboard background, with the flg extra true
 * selecting landscape. SaveImageTask scales and writes the PNG off the main thread. Its
 * onPostExecute then deletes the temp photo, sets the photo flags that ApplySingleThemeActivity
 * later checks, saves the preferences, schedules a daily notification alarm and finishes with
 * RESULT_OK.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.edmodo.cropper.CropImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CropImageActivity extends Activity implements View.OnClickListener {

	CropImageView cropView;
	boolean isPortrait=true;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Cancels any alarm holding the same PendingIntent (request code 0), then sets a new daily
	 * RTC_WAKEUP alarm for ShowPhotoNotification. The day comes from now plus notificationDelay,
	 * and the time of day is overwritten by notificationHour and notificationMinute. For example,
	 * a one-day delay with hour 9, minute 0 and 30 extra minutes fires at 09:30 the next day.
	 */
	private void scheduleNotification() {

		Intent intent = new Intent(getApplicationContext(),
				ShowPhotoNotification.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis()
				+ KeyboardSettings.notificationDelay);

		prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
		// commit writes synchronously, so the timestamp is stored before the alarm is set.
		prefsEditor.commit();
		
		calendar.set(Calendar.HOUR_OF_DAY, KeyboardSettings.notificationHour);
		calendar.set(Calendar.MINUTE, KeyboardSettings.notificationMinute);
		// The extra minutes are added to the minute set on the previous line.
		calendar.add(Calendar.MINUTE, KeyboardSettings.notificationExtraMinute);

		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.save_btn:
			SaveImageTask saveImageTask = new SaveImageTask(
					cropView.getCroppedImage());
			// The same useApply flag that selects apply over commit also selects the thread-pool
			// executor here.
			if (KeyboardSettings.useApply) {
				saveImageTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				saveImageTask.execute(new Void[0]);
			}
			break;
		}

	}

	/**
	 * Owns its progress dialog: onPreExecute shows it and onPostExecute dismisses it before
	 * finishing the activity.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		ProgressDialog progressDialog;

		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Screen size is read again here because the scaled output is sized from it.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			KeyboardSettings.screenWidth = metrics.widthPixels;
			KeyboardSettings.screenHeight = metrics.heightPixels;

			File file = new File(getFilesDir().getAbsolutePath()
					+ "/keyboard_image.png");
			File fileLand = new File(getFilesDir().getAbsolutePath()
					+ "/keyboard_image_land.png");
			try {
				FileOutputStream out;
				if (isPortrait) {
					try {
						// Portrait output is screenWidth by keyboardHeight. If scaling throws, the
						// unscaled crop is written instead.
						bitmap = Bitmap.createScaledBitmap(bitmap, KeyboardSettings.screenWidth, KeyboardSettings.keyboardHeight, false);
					} catch (Exception e) {
					}
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					
				} else {
					try {
						// Landscape output uses screenHeight as its width and keyboardHeightLand
						// as its height, and goes to a separate file.
						bitmap = Bitmap.createScaledBitmap(bitmap, KeyboardSettings.screenHeight, KeyboardSettings.keyboardHeightLand, false);
					} catch (Exception e) {
					}
					out = new FileOutputStream((fileLand));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				out.close();
				
				// drop the cached copy of the portrait image so it is reloaded
				Picasso.with(getApplicationContext()).invalidate(file);
				
			} catch (IOException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the main thread, so flags, preferences and the dialog are changed only after
			// the file is written.
			if (ThemeEditorActivity.tempPhotoFile.exists()) {
				ThemeEditorActivity.tempPhotoFile.delete();
			}

			if (isPortrait) {

				// A set photo flag with a cleared background-colour flag makes
				// ApplySingleThemeActivity ask before a non-static theme replaces the photo.
				KeyboardSettings.isPhotoSet = true;
				prefsEditor.putBoolean("isPhotoSet", true);
				KeyboardSettings.isPortraitBgColorChanged = false;
				prefsEditor.putBoolean("ispotraitbgcolorchange", false);
			} else {

				KeyboardSettings.isLandscapePhotoSet = true;
				prefsEditor.putBoolean("isLandScapePhotoSet",true);
				KeyboardSettings.isLandscapeBgColorChanged = false;

				prefsEditor
						.putBoolean("islandscapebgcolorchange", false);
			}

			if (KeyboardSettings.useApply) {
				prefsEditor.apply();
			} else {
				prefsEditor.commit();
			}
			
			progressDialog.dismiss();

			scheduleNotification();

			setResult(RESULT_OK);
			finish();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(CropImageActivity.this);
			progressDialog.setMessage("Saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_image_crop_green);
		prefsEditor = getSharedPreferences(KeyboardSettings.prefsName,MODE_PRIVATE)
		.edit();
		
		Display display = ((WindowManager) getApplicationContext().getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		DisplayMetrics resourceMetrics = getResources().getDisplayMetrics();
		KeyboardSettings.screenWidth = resourceMetrics.widthPixels;
		KeyboardSettings.screenHeight = resourceMetrics.heightPixels;
		
		// Default heights apply only while the settings still hold -1. For example, a 1080×2340
		// display gives 780 for portrait and 540 for landscape.
		int portraitHeight = metrics.heightPixels/3;
		int landscapeHeight = metrics.widthPixels/2;
		
		if(KeyboardSettings.keyboardHeight == -1) KeyboardSettings.keyboardHeight = portraitHeight;
		if(KeyboardSettings.keyboardHeightLand == -1) KeyboardSettings.keyboardHeightLand = landscapeHeight;

		Bitmap bitmap = BitmapFactory.decodeFile(ThemeEditorActivity.tempPhotoFile.getAbsolutePath());

		findViewById(R.id.BackButton).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// getExtras() must be non-null. flg true selects landscape, and a missing flg reads as
		// false, which selects portrait.
		isPortrait = !getIntent().getExtras().getBoolean("flg");

		cropView = (CropImageView) findViewById(R.id.imageView1);
		cropView.setFixedAspectRatio(true);
		if (isPortrait) {
			// Fixed crop ratios are 10:7 in portrait and 10:4 in landscape, so a crop 1000 px wide
			// is 700 px or 400 px high.
			cropView.setAspectRatio(10, 7);
		} else {
			cropView.setAspectRatio(10, 4);
		}

		cropView.setImageBitmap(bitmap);

		findViewById(R.id.save_btn).setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {

		System.gc();
		super.onDestroy();
	}

}
