/*
 * Walks the user through turning this app's keyboard on. It checks whether the input method is
 * enabled in system settings and whether it is the current default, then shows the enable button
 * or the switch button to match. The enable button opens the system input-method settings and
 * starts a SettingsWatchTask on the shared KeyboardSettings.settingsTimer. Each window focus
 * change re-runs both checks, stops that task once the keyboard is enabled, and closes the screen
 * with RESULT_OK once it is also the default.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Timer;

public class SetupKeyBoardActivity extends Activity {


	ImageButton enableButton, setButton;
	TextView titleView, subtitleView, footerView;
	/**
	 * Cached results of isImeEnabled and isDefaultImeSelected. onCreate and onWindowFocusChanged
	 * refresh them, and onStop reads the last values to decide on the reminder.
	 */
	boolean isKeyboardEnabled, isKeyboardSelected;
	/**
	 * Replaced rather than reused whenever a new watch starts, because a cancelled timer task
	 * cannot be scheduled again.
	 */
	SettingsWatchTask checkTask;

	private void applyFonts() {

		titleView = (TextView) findViewById(R.id.keyboard_text);
		subtitleView = (TextView) findViewById(R.id.textView3);
		footerView = (TextView) findViewById(R.id.textView4);

		Typeface normal = Typeface.createFromAsset(getAssets(), "book.otf");
		Typeface bold = Typeface.createFromAsset(getAssets(), "heavy.otf");

		subtitleView.setTypeface(normal);
		titleView.setTypeface(bold);
		footerView.setTypeface(normal);

	}

	private boolean isImeEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Matches a substring of the whole enabled list's text, so this is true if this package
		// name appears anywhere in any enabled entry.
		if (imm.getEnabledInputMethodList().toString()
				.contains(getApplicationContext().getPackageName()))
			return true;
		return false;
	}

	private boolean isDefaultImeSelected() {
		// Compares the component in the secure DEFAULT_INPUT_METHOD setting with KeyboardService
		// in this package. The result is true only when they are the same component.
		ComponentName currentIme = ComponentName.unflattenFromString(Settings.Secure.getString(
				getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
		ComponentName ownIme = new ComponentName(getApplicationContext(), KeyboardService.class);
		return ownIme.equals(currentIme);
	}

	/**
	 * Posts the reminder under KeyboardSettings.setupNotificationId, so a repeat post replaces it and
	 * onStop can cancel it by the same id. Tapping it opens the splash screen. It also vibrates
	 * for 400 ms.
	 */
	public void showSetupNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Running this on every call adds no second channel, because recreating an existing
		// channel id leaves that channel in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("setup",
					"Keyboard setup", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "setup");
		builder.setSmallIcon(R.drawable.ic_launcher);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(),SplashScreenActivity.class), PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);
		builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher));
		builder.setContentTitle("Set Input Method");
		builder.setContentText("you did not set input method of this keyboard");
		builder.setSubText("Tap to set it now.");
		builder.setAutoCancel(true);
		notificationManager.notify(KeyboardSettings.setupNotificationId,builder.build());
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
	}

	@Override
	public void onBackPressed() {
		try {
			
			if(checkTask !=null){
				checkTask.cancel();
			}
		} catch (Exception e) {
		}
		finish();
		

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_keypad_keyboard_green);
		checkTask = new SettingsWatchTask(getApplicationContext(), true);
		ImageView keyboardIcon = (ImageView) findViewById(R.id.imageView2);

		enableButton = (ImageButton) findViewById(R.id.btnEnableKeyboard);
		PropertyValuesHolder enableScaleX = PropertyValuesHolder.ofFloat("scaleX",1.1f);
		PropertyValuesHolder enableScaleY = PropertyValuesHolder.ofFloat("scaleY",1.1f);
		ObjectAnimator enableGrow = ObjectAnimator.ofPropertyValuesHolder(enableButton,enableScaleX,enableScaleY);
		enableGrow.setDuration(1000);
		enableGrow.setRepeatCount(ValueAnimator.INFINITE);
		enableGrow.setRepeatMode(ValueAnimator.REVERSE);
		enableGrow.start();
		
		setButton = (ImageButton) findViewById(R.id.btnSetKeyboard);
		PropertyValuesHolder setScaleX = PropertyValuesHolder.ofFloat("scaleX",1.1f);
		PropertyValuesHolder setScaleY = PropertyValuesHolder.ofFloat("scaleY",1.1f);
		ObjectAnimator setGrow = ObjectAnimator.ofPropertyValuesHolder(setButton,setScaleX,setScaleY);
		setGrow.setDuration(1000);
		setGrow.setRepeatCount(ValueAnimator.INFINITE);
		setGrow.setRepeatMode(ValueAnimator.REVERSE);
		
		setGrow.start();

			
		applyFonts();

		isKeyboardEnabled = isImeEnabled();
		isKeyboardSelected = isDefaultImeSelected();

		if (isKeyboardEnabled) {
			
			titleView.setText(getResources().getString(R.string.switch_kbd_string));
			enableButton.setVisibility(View.GONE);
			setButton.setVisibility(View.VISIBLE);
		} else {
			
			titleView.setText(getResources().getString(R.string.enable_kbd_string));
			enableButton.setVisibility(View.VISIBLE);
			setButton.setVisibility(View.GONE);
		}

		// With enabled=false and selected=true, both buttons are turned on, though the set button
		// is hidden. With enabled=true, both are turned off, and the set button is turned on later
		// by onWindowFocusChanged when the keyboard is still not the default.
		enableButton.setEnabled(!isKeyboardEnabled);
		if (!isKeyboardEnabled)
			setButton.setEnabled(isKeyboardSelected);
		else
			setButton.setEnabled(!isKeyboardEnabled);

		enableButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
				startActivityForResult(intent, 7);
				// The shared timer is replaced because a cancelled java.util.Timer accepts no more
				// tasks. The old watch task is cancelled too, and a fresh one runs every 500 ms,
				// starting 500 ms from now, while the user is in the system settings.
				KeyboardSettings.settingsTimer.cancel();
				KeyboardSettings.settingsTimer = null;
				KeyboardSettings.settingsTimer = new Timer();
				if (checkTask != null)
					checkTask.cancel();
				checkTask = null;
				checkTask = new SettingsWatchTask(getApplicationContext(), true);
				KeyboardSettings.settingsTimer.scheduleAtFixedRate(checkTask, 500, 500);
				
			}
		});

		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Shows the system picker so the user can make this keyboard the default. The next
				// focus change rechecks the choice.
				if (imeManager != null)
					imeManager.showInputMethodPicker();
				else
					Toast.makeText(SetupKeyBoardActivity.this, "Error", Toast.LENGTH_LONG).show();

			}
		});
	}
	
	@Override
	protected void onDestroy(){
		try {
			
			if(checkTask !=null){
				checkTask.cancel();
			}
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
		
	}
	
	
	@Override
	protected void onResume() {
		// cancel() returns false when the task had no run still pending. In that case a new task
		// object replaces it.
		if(!checkTask.cancel()){
			checkTask = new SettingsWatchTask(getApplicationContext(), true);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		
		try {
			// Preferences are reloaded before deciding, and any exception here is swallowed so
			// super.onStop still runs.
			KeyboardSettings.loadPreferences(getApplicationContext());


			// The reminder is posted only in the middle state, enabled but not the default. Both
			// other states clear any reminder left under the same id.
			if(isKeyboardEnabled && !isKeyboardSelected){
				showSetupNotification();
			}else{
				((NotificationManager) getApplicationContext().getSystemService(
						NOTIFICATION_SERVICE)).cancel(KeyboardSettings.setupNotificationId);
			}
			
		} catch (Exception e) {

		}		
		
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Focus comes back here after the settings screen or the picker closes, so both checks are
		// redone. Once the keyboard is enabled, the watch task is no longer needed.
		isKeyboardEnabled = isImeEnabled();
		if(isKeyboardEnabled){
			try {
				
				if(checkTask!=null){
					checkTask.cancel();
				}
			} catch (Exception e) {
			}

		}
		
		isKeyboardSelected = isDefaultImeSelected();
		
		// There are three states. Not enabled keeps the enable button usable. Enabled but not
		// selected disables the enable button and enables the set button. Enabled and selected
		// ends setup with RESULT_OK.
		if (!isKeyboardEnabled) {

			enableButton.setEnabled(!isKeyboardEnabled);

		} else if (!isKeyboardSelected) {

		
			enableButton.setEnabled(!isKeyboardEnabled);
			setButton.setEnabled(!isKeyboardSelected);
		} else {

			setResult(RESULT_OK);
			finish();
			super.onWindowFocusChanged(hasFocus);
		}
	}

}
