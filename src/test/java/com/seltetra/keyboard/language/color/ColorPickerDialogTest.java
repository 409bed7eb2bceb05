/*
 * Drives ColorPickerDialog through its real dialog. open shows it on a fresh activity and idles
 * the main looper, touch sends one ACTION_DOWN to the hue strip or the saturation and value
 * square, and press clicks a dialog button and idles again. The listener writes each result into
 * chosen, which the tests then check.
 */
package com.seltetra.keyboard.language.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
    /**
     * A one-element array so the anonymous listener can write to it; onCancel stores -1.
     */
    private final int[] chosen = {0};

    private ColorPickerDialog open(int color) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPickerDialog picker = new ColorPickerDialog(activity, color, false, new ColorPickerDialog.ColorPickerListener() {
            public void onColorSelected(ColorPickerDialog dialog, int picked) {
                chosen[0] = picked;
            }

            public void onCancel(ColorPickerDialog dialog) {
                chosen[0] = -1;
            }
        });
        picker.dialog.show();
        // Idling runs the dialog's layout pass, so its views have measured sizes before a test
        // touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void press(ColorPickerDialog picker, int button) {
        picker.dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void touchingTheHueStripAndOkGivesThatHueOpaque() {
        ColorPickerDialog picker = open(Color.RED);
        // Red keeps full saturation and value, and the test expects mid-height of the strip to be
        // hue 180, which gives cyan.
        touch(picker.viewHue, 0, picker.viewHue.getMeasuredHeight() / 2f);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.CYAN, chosen[0]);
    }

    @Test
    public void theSquareSetsSaturationAndValueAndCancelReportsCancel() {
        ColorPickerDialog picker = open(Color.RED);
        // The square's top-left corner gives zero saturation at full value, which is white
        // whatever the hue.
        touch(picker.viewSatBri, 0, 0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, chosen[0]);
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-1, chosen[0]);
    }
}
