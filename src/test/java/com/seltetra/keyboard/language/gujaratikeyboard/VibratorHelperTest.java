/*
 * Checks that VibratorHelper's shared instance runs the system vibrator for the time it is given.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VibratorHelperTest {

    @Test
    public void aKeyPressVibratesForTheGivenTime() {
        Context context = RuntimeEnvironment.getApplication();
        VibratorHelper.getInstance(context).vibrate(40);
        // The shadow records the duration of the last vibration, which must be the 40 ms
        // requested.
        assertEquals(40, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
