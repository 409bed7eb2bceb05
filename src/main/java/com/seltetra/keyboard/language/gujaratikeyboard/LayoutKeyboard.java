/*
 * Subclass of the platform Keyboard that forces all keys to one row height derived from a
 * requested total height. In mode 0, layoutIndex 21, 37 or 44 splits the height into five rows;
 * every other case uses four. setKeyHeight then restacks the keys row by row, and getHeight
 * reports the requested height rather than the parsed one.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public class LayoutKeyboard extends Keyboard {
    int keyboardHeight;
    int layoutMode = 0;
    int rowGap;
    int rowHeight;
    int yOffset;

    public LayoutKeyboard(Context context, int xmlRes, int kbHeight, int mode) {
        super(context, xmlRes);
        this.layoutMode = mode;
        this.keyboardHeight = kbHeight;
        if (this.layoutMode == 0) {
            boolean isLayout21 = true;
            if (KeyboardSettings.layoutIndex != 21) {
                isLayout21 = false;
            }
            // Example: kbHeight 1000 gives rowHeight 200 for those three ids and 250 for the rest.
            if (isLayout21 | (KeyboardSettings.layoutIndex == 37) || KeyboardSettings.layoutIndex == 44) {
                this.rowHeight = kbHeight / 5;
            } else {
                this.rowHeight = kbHeight / 4;
            }
        } else {
            this.rowHeight = kbHeight / 4;
        }
        this.rowGap = 0;
        getKeyHeight();
        getVerticalGap();
        setKeyHeight(this.rowHeight);
        getNearestKeys(0, 0);
    }

    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return super.createKeyFromXml(res, parent, x, y, parser);
    }

    public int getHeight() {
        return this.keyboardHeight;
    }

    /**
     * Returns a one-element array holding the index of the first key that contains the point, or
     * an empty array.
     */
    public int[] getNearestKeys(int x, int y) {
        int i = 0;
        Key[] keys = getKeys().toArray(new Key[getKeys().size()]);
        int count = keys.length;
        int index = 0;
        while (index < count) {
            Key key = keys[index];
            if (!key.isInside(x, y)) {
                i++;
                index++;
            } else {
                return new int[]{i};
            }
        }
        return new int[0];
    }

    protected void setKeyHeight(int height) {
        int lastY = 0;
        for (Key key : getKeys()) {
            key.height = height;
            if (key.y != 0) {
                if (key.y - lastY > 0) {
                    // yOffset grows by one rowHeight for each new row. With rowHeight 250, the
                    // second row lands at 250 and the third at 500, while keys at y 0 stay put.
                    // The field is never reset, so a second call would keep adding from the last
                    // total.
                    this.yOffset += this.rowHeight + this.rowGap;
                    lastY = key.y;
                }
                key.y = this.yOffset;
            }
        }
        super.setKeyHeight(height);
    }
}
