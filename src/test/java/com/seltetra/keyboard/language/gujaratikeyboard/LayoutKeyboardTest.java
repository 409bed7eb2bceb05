/*
 * Builds LayoutKeyboard from a four-row XML layout at 400 pixels high and checks how that height
 * is split into rows, which depends on the static layoutIndex and the constructor's last argument.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutKeyboardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** The framework's four-row number pad stands in for the app's layouts. */
    private final int fourRows = context.getResources().getIdentifier("password_kbd_numeric", "xml", "android");

    @Test
    public void fourRowsShareTheKeyboardHeightOnTheLetterLayouts() {
        KeyboardSettings.layoutIndex = 0;
        // 400 over four rows gives keys 100 high, with row tops at 0, 100, 200 and 300.
        LayoutKeyboard keyboard = new LayoutKeyboard(context, fourRows, 400, 0);
        TreeSet<Integer> rowTops = new TreeSet<>();
        for (Keyboard.Key key : keyboard.getKeys()) {
            assertEquals(100, key.height);
            rowTops.add(key.y);
        }
        assertEquals("[0, 100, 200, 300]", rowTops.toString());
        assertEquals(400, keyboard.getHeight());
    }

    @Test
    public void languagesWithFiveRowLayoutsGetAFifthOfTheHeight() {
        KeyboardSettings.layoutIndex = 21;
        // With layoutIndex 21 and a last argument of 0, the height is shared by five rows even
        // though the layout has four: 400 / 5 = 80. With 1, the four rows get 100 each.
        assertEquals(80, new LayoutKeyboard(context, fourRows, 400, 0).getKeys().get(0).height);
        assertEquals(100, new LayoutKeyboard(context, fourRows, 400, 1).getKeys().get(0).height);
    }
}
