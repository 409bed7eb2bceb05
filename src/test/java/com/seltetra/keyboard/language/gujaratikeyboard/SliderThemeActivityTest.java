/*
 * Drives the theme slider the way a user would and checks that the chosen card becomes the
 * keyboard's theme. The test swipes the pager with synthetic touch events and draws frames while
 * running the main looper, so the pager's scroll can settle on the next card. It then presses
 * apply and runs three seconds of delayed work. Last, it reads the saved THEME_PREFS values and
 * builds a fresh KeyboardService, whose input view must show the top background of theme 1.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderThemeActivityTest {

    /** A finger moving from the right edge of the view to its left half in ten steps. */
    static void swipeLeft(View view) {
        long start = SystemClock.uptimeMillis();
        // The finger starts at 90% of the width, and ten steps of 6% take it to 30%: on a
        // 1000-pixel view, from x=900 to x=300.
        float y = view.getHeight() / 2f, x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= view.getWidth() * 0.06f;
            // Moves are stamped 20 ms apart, and the up event follows 20 ms after the last move,
            // at 220 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws a second of frames, as the screen would while the pager settles; Robolectric draws none. */
    static void drawFrames(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // Sixty 16 ms steps advance the clock by 960 ms, about one second. The view is drawn
            // after each step because the pager moves its scroll forward while it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
        }
    }

    @Test
    public void swipingToTheNextCardAndApplyingMakesItTheKeyboardsTheme() {
        SliderThemeActivity activity = Robolectric.buildActivity(SliderThemeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Runs the work posted while the activity was set up, so the pager has its pages before
        // the swipe.
        shadowOf(Looper.getMainLooper()).idle();

        swipeLeft(pager);
        drawFrames(pager.getRootView());
        // The swipe must have moved the pager from card 0 to card 1.
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.btnapply).performClick();
        // Three seconds of looper time let any delayed work started by apply run before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        SharedPreferences prefs = activity.getSharedPreferences("THEME_PREFS", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("selectedThemeNo", -1));
        assertEquals(KeyboardService.themeColors[1], prefs.getInt("textColorCode", 0));
        assertFalse(prefs.getBoolean("onlineThemeSelected", true));
        assertEquals(255, prefs.getInt("KeyTrans", 0));

        // The service is built after the preferences are written, so its input view reflects the
        // applied theme.
        View keyboard = Robolectric.buildService(KeyboardService.class).create().get().onCreateInputView();
        assertEquals(1, KeyboardSettings.selectedThemeNo);
        assertEquals(R.drawable.top_bg20, shadowOf(keyboard.findViewById(R.id.llTopBg).getBackground()).getCreatedFromResId());
    }
}
