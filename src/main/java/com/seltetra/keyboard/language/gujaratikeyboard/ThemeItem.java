/*
 * Holds one theme preview drawable, which ThemeImageAdapter shows on a card.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.graphics.drawable.Drawable;

public class ThemeItem {
    private Drawable drawable;

    public ThemeItem(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }
}
