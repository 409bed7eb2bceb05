/*
 * Checks the splash screen's hand-over. Left alone, it starts StartHomeActivity and then finishes;
 * a back press on it stops that start. AppStart.nextStarted receives the splash and a time in
 * milliseconds, and the second test expects null from it once back was pressed.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void theSplashHandsOverToHomeAfterItsDelay() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertEquals(StartHomeActivity.class.getName(),
                AppStart.nextStarted(splash, 5000).getComponent().getClassName());
        // The delay thread finishes the splash right after it starts home.
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashStopsTheHandOver() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        SetupKeyBoardActivityTest.pressBack(splash);
        assertNull(AppStart.nextStarted(splash, 4000));
    }
}
