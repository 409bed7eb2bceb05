/*
 * Runs the reminder service on real time, since the service works on its own timer. It first
 * checks that nothing is posted while the keyboard is neither enabled nor default. Then it enables
 * and selects the keyboard and waits for the service to post, save its flags and stop itself.
 * Finally it follows the notification into the theme editor and back out to home.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void onceTheKeyboardIsEnabledAndDefaultTheReminderIsPostedAndReopensTheEditor() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Robolectric.buildService(ShowPhotoNotification.class).create();
        // During these 2.5 seconds the keyboard is not set up, so nothing may be posted.
        Thread.sleep(2500);
        assertEquals(0, notifications.size());

        InputMethodInfo keyboard = new InputMethodInfo(app.getPackageName(), KeyboardService.class.getName(), "Gujarati", null);
        // The same id becomes both the default and the only enabled method.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        // the service posts once, then reloads the settings and stops itself, all on its timer
        Intent stopped = null;
        // Waits up to 50 rounds of 100 ms, about five seconds, for the service to stop itself.
        for (int i = 0; i < 50 && stopped == null; i++) {
            Thread.sleep(100);
            stopped = shadowOf((Application) app).getNextStoppedService();
        }
        assertEquals(ShowPhotoNotification.class.getName(), stopped.getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("THEME_PREFS", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("fiveMinNoti", false));
        // The next reminder time must lie in the future.
        assertTrue(prefs.getLong("tomorrowMili", 0) > System.currentTimeMillis());
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals(ShowPhotoNotification.CHANNEL_ID, notifications.getNotificationChannels().get(0).getId());
        assertEquals(ShowPhotoNotification.CHANNEL_ID, reminder.getChannelId());
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        // The tap intent marks the editor as opened from the notification.
        assertTrue(open.getBooleanExtra("NotificationFlg", false));
        ThemeEditorActivity editor = Robolectric.buildActivity(ThemeEditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Backing out of the editor must start home and clear fiveMinNoti.
        editor.onBackPressed();
        assertEquals(StartHomeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("fiveMinNoti", true));
    }
}
