/*
 * Walks the setup screen through its two steps, enabling this keyboard and then choosing it, with
 * keyboard() setting the device's enabled list and default input method in Robolectric. The first
 * test follows the whole path from the enable button to a finished activity with RESULT_OK. The
 * second checks the reminder posted when the screen stops while the keyboard is enabled but not
 * chosen. keyboard is package-visible, and KeyboardWordsPanelsTest calls it as well.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupKeyBoardActivityTest {

    /**
     * The device's input settings: this keyboard enabled or not, chosen or another one (a device
     * always has one chosen).
     */
    static void keyboard(boolean enabled, boolean chosen) {
        Context context = RuntimeEnvironment.getApplication();
        // When enabled, the list holds only this app's KeyboardService; otherwise it is empty.
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(!enabled ? Collections.emptyList() : Collections.singletonList(
                        new InputMethodInfo(context.getPackageName(), KeyboardService.class.getName(), "Keyboard", null)));
        // The default input method id is package/class when chosen, and otherwise the id of
        // another keyboard.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                chosen ? context.getPackageName() + "/" + KeyboardService.class.getName() : "other/.Ime");
    }

    /**
     * A full back press is a key-down event followed by a key-up event, both sent to the activity.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void enablingInTheSettingsBringsHomeBackAndChoosingFinishesTheSetup() throws Exception {
        keyboard(false, false);
        SetupKeyBoardActivity setup = Robolectric.setupActivity(SetupKeyBoardActivity.class);
        // With nothing enabled, the screen shows the enable text.
        assertEquals(setup.getString(R.string.enable_kbd_string),
                ((TextView) setup.findViewById(R.id.keyboard_text)).getText().toString());
        setup.findViewById(R.id.btnEnableKeyboard).performClick();
        // The enable button opens the system input method settings through that action.
        assertEquals("android.settings.INPUT_METHOD_SETTINGS",
                shadowOf(setup).getNextStartedActivity().getAction());

        // The state changes while the screen is open, so the screen has to notice it by itself.
        keyboard(true, false); // enabled in the settings app; the running-process list stays as Android gives it
        Intent home = null;
        // Polls every 100 ms for up to 30 rounds, about three seconds; if nothing is started, home
        // stays null and the assertion below throws.
        for (int i = 0; i < 30 && home == null; i++) {
            Thread.sleep(100);
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(StartHomeActivity.class.getName(), home.getComponent().getClassName());

        // A second screen, opened while the keyboard is enabled but not chosen, shows the switch
        // text and the set button.
        SetupKeyBoardActivity again = Robolectric.setupActivity(SetupKeyBoardActivity.class);
        assertEquals(setup.getString(R.string.switch_kbd_string),
                ((TextView) again.findViewById(R.id.keyboard_text)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnSetKeyboard).getVisibility());
        again.findViewById(R.id.btnSetKeyboard).performClick();
        // The choice is made after the click, and the window gaining focus is what makes the
        // screen check again.
        keyboard(true, true);
        again.onWindowFocusChanged(true);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingWithTheKeyboardEnabledButNotChosenPostsTheReminder() {
        // Enabled but not chosen is the state in which leaving posts the reminder.
        keyboard(true, false);
        ActivityController<SetupKeyBoardActivity> controller =
                Robolectric.buildActivity(SetupKeyBoardActivity.class).setup();
        // Pausing and then stopping the screen is what leads to the post.
        controller.pause().stop();
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        // The reminder's channel must exist in the manager, so it was created before the post.
        assertEquals(reminder.getChannelId(), manager.getNotificationChannel(reminder.getChannelId()).getId());
        // The tap intent must be immutable and must open the splash screen.
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
