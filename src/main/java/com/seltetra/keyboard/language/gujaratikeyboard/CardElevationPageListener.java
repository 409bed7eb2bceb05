/*
 * Drives card elevation and scale while a ViewPager scrolls between cards supplied by a
 * CardSource. The constructor registers the object as the pager's page-change listener, so
 * onPageScrolled runs on every scroll step. Each step picks the outgoing and incoming cards,
 * lowers the outgoing one, lifts the incoming one and stores the page in
 * KeyboardSettings.currentThemePosition. setEnlarged animates the current card to three times its
 * size or back, and the enlarged flag it stores also turns on a small scale change during
 * scrolling.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class CardElevationPageListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private ViewPager viewPager;
    private CardSource itemProvider;
    /**
     * Offset from the previous in-range scroll callback; comparing it with the new offset gives
     * the scroll direction.
     */
    private float lastOffset;
    private boolean enlarged;

    public CardElevationPageListener(final ViewPager viewPager, final CardSource itemProvider) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.itemProvider = itemProvider;
    }

    public void setEnlarged(final boolean enlarged) {
        // Animates only when the state changes; calling it with the value already held just stores
        // that value again.
        if(this.enlarged && !enlarged) {
            FrameLayout thisCardView = itemProvider.getCardView(viewPager.getCurrentItem());
            if(thisCardView != null) {
                thisCardView.animate().scaleY(1f);
                thisCardView.animate().scaleX(1f);
            }
        } else if(!this.enlarged && enlarged) {
            FrameLayout thisCardView = itemProvider.getCardView(viewPager.getCurrentItem());
            if(thisCardView != null) {
                thisCardView.animate().scaleY(3f);
                thisCardView.animate().scaleX(3f);
            }
        }
        this.enlarged = enlarged;
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int positionOffsetPixels) {
        KeyboardSettings.currentThemePosition = position;
        final float baseElevation = itemProvider.getCardElevation();
        int currentPosition;
        int nextPosition;
        final float realOffset;
        // A falling offset means the page at position+1 is the one being left, so the two roles
        // swap and realOffset counts progress away from that page, e.g. offset 0.3 gives
        // realOffset 0.7.
        final boolean goingRight = lastOffset > offset;
        if (goingRight) {
            currentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - offset;
        } else {
            currentPosition = position;
            nextPosition = position + 1;
            realOffset = offset;
        }

        // Skips the step when position+1 reaches getCount(), e.g. count 5 at position 4, and then
        // lastOffset is left unchanged.
        if (nextPosition <= itemProvider.getCount() - 1 && currentPosition <= itemProvider.getCount() - 1) {
            CardView currentCard = itemProvider.getCardView(currentPosition);
            if (currentCard != null) {
                if (enlarged) {
                    // Shrinks from 1.1 at realOffset 0 to 1.0 at realOffset 1, the mirror of the
                    // incoming card's growth.
                    float scale = (float) ((1 - realOffset) * 0.1 + 1.0);
                    currentCard.setScaleX(scale);
                    currentCard.setScaleY(scale);
                }
                // Falls from 10 × base at realOffset 0 to base at realOffset 1, e.g. base 4 at
                // realOffset 0.5 gives 22. The next card rises the other way.
                currentCard.setCardElevation(baseElevation * 9 * (1 - realOffset) + baseElevation);
            }

            CardView nextCard = itemProvider.getCardView(nextPosition);
            if (nextCard != null) {
                if (enlarged) {
                    // Grows from 1.0 at realOffset 0 to 1.1 at realOffset 1.
                    nextCard.setScaleX((float) (realOffset * 0.1 + 1.0));
                    nextCard.setScaleY((float) (realOffset * 0.1 + 1.0));
                }
                nextCard.setCardElevation(baseElevation + 9 * baseElevation * realOffset);
            }

            lastOffset = offset;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void transformPage(final View page, final float position) {
    }

    @Override
    public void onPageSelected(final int position) {
    }
}
