package com.seltetra.keyboard.language.gujaratikeyboard;

/**
 * Callback of ShakeDetector: onColorChanged receives the raw accelerometer x, y and z on every
 * sensor event, and onAlphaChanged receives the shake force when a shake is detected.
 */
public interface ColorChangeListener {
    void onColorChanged(float x, float y, float z);

    void onAlphaChanged(float shakeForce);
}
