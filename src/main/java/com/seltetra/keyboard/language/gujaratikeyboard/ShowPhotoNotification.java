/*
 * A background service that polls every 2 seconds until this app's keyboard is both enabled and
 * the default input method. It then posts one notification that opens ThemeEditorActivity, arms a
 * daily repeating alarm that starts this same service again, and records the next time in
 * preferences. After that it stops itself and its timer. Until both checks pass, each tick does
 * nothing.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class ShowPhotoNotification extends Service {
	static final String CHANNEL_ID = "photo_reminder";
	/**
	 * Owned by this service instance. It is created and started in onCreate and cancelled in
	 * onDestroy or right after the notification is shown.
	 */
	private Timer timer;
	/**
	 * Runs on the timer's background thread, not the main thread, so showNotification is called
	 * from there.
	 */
	TimerTask notificationTask= new TimerTask() {
		@Override
		public void run() {
			showNotification();
			Log.e("Log", "Running");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean isImeEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// True if this package name appears anywhere in the text of the enabled input method list.
		if (imm.getEnabledInputMethodList().toString().contains(getApplicationContext().getPackageName())){
			return true;
		}else{
			return false;
		}
	}

	private boolean isDefaultImeSelected() {
		ComponentName currentIme = ComponentName.unflattenFromString(Settings.Secure.getString(
				getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
		ComponentName ownIme = new ComponentName(getApplicationContext(), KeyboardService.class);
		if (ownIme.equals(currentIme)){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		// The first check runs 2000 ms after creation, then one runs every 2000 ms.
		timer.schedule(notificationTask, 2000, 2000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void showNotification() {
		if(isImeEnabled() && isDefaultImeSelected()){
			Intent intent = new Intent(this, ThemeEditorActivity.class);
			intent.putExtra("NotificationFlg", true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// From API 26 a notification shows only on a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

			builder.setAutoCancel(true);

			// FLAG_UPDATE_CURRENT keeps a single pending intent for this target and refreshes its
			// extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);
			builder.setContentTitle(getResources().getString(R.string.app_name));
			builder.setContentText(getResources().getString(R.string.photosetNotificationText));
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setTicker(getResources().getString(R.string.app_name));
			builder.setWhen(System.currentTimeMillis());
			Notification notification = builder.build();

			notificationManager.notify(KeyboardSettings.photoNotificationId, notification);

			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);

			Intent serviceIntent = new Intent(getApplicationContext(), ShowPhotoNotification.class);

			// Targets this service itself, so a firing alarm starts it again when it is not
			// running, and onCreate then restarts the polling.
			PendingIntent alarmIntent = PendingIntent.getService(getApplicationContext(), 0,
					serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			SharedPreferences prefs = getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Clears any alarm set with a matching intent before the new one is armed, so repeated
			// calls leave a single alarm.
			alarmManager.cancel(alarmIntent);

			KeyboardSettings.nextNotificationTime = System.currentTimeMillis() + KeyboardSettings.notificationDelay;

			// The first firing is at now plus KeyboardSettings.notificationDelay, then every
			// 24*60*60*1000 = 86,400,000 ms, which is one day. RTC_WAKEUP uses wall-clock time and
			// can wake the device.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, KeyboardSettings.nextNotificationTime, 24 * 60 * 60 * 1000,
					alarmIntent);

			// The same next time is stored under tomorrowMili, along with the fiveMinNoti flag,
			// before KeyboardSettings is reloaded from preferences.
			prefsEditor.putLong("tomorrowMili", System.currentTimeMillis() + KeyboardSettings.notificationDelay);

			Log.d("main", "millisecond" + System.currentTimeMillis() + KeyboardSettings.notificationDelay);
			prefsEditor.putBoolean("fiveMinNoti", true);

			if (KeyboardSettings.useApply)
				prefsEditor.apply();
			prefsEditor.commit();

			KeyboardSettings.loadPreferences(getApplicationContext());

			// Stops this service and cancels its timer. Cancelling from inside a running task
			// makes this run the timer's last one.
			stopService(new Intent(getApplicationContext(), ShowPhotoNotification.class));

			timer.cancel();

			Log.i("ShowNotification", "Notification created");
		}
	}
}
