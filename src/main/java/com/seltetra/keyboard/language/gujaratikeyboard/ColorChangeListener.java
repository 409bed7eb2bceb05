package com.seltetra.keyboard.language.gujaratikeyboard;

/**
 * Reports colour as hue, saturation and value, with alpha reported separately.
 */
public interface ColorChangeListener {
    void onColorChanged(float hue, float sat, float val);

    void onAlphaChanged(float alpha);
}
