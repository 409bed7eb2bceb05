/*
 * Gives indexed access to card views, their count and one shared elevation.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import androidx.cardview.widget.CardView;

public interface CardSource {
    CardView getCardView(int i);

    float getCardElevation();

    int getCount();
}
