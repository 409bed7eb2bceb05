/*
 * Checks that scrolling the pager makes the listener write the scrolled page's position into the
 * shared theme setting. The card source here has eight cards, no card views and an elevation of 2.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import static org.junit.Assert.assertEquals;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardElevationPageListenerTest {

    @Test
    public void scrollingThePagerSetsTheThemeThatTheSliderApplies() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        CardElevationPageListener listener = new CardElevationPageListener(pager, new CardSource() {
            public CardView getCardView(int i) { return null; }
            public float getCardElevation() { return 2; }
            public int getCount() { return 8; }
        });
        // The setting is static and shared between tests, so it starts at 0. Scrolling to position
        // 3 with offset 0.5 must give exactly 3: the position, not a rounded-up 4.
        KeyboardSettings.currentThemePosition = 0;
        listener.onPageScrolled(3, 0.5f, 100);
        assertEquals(3, KeyboardSettings.currentThemePosition);
    }
}
