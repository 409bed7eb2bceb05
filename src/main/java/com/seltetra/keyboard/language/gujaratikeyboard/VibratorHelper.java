/*
 * Shares one lazily filled Vibrator wrapper: the first getInstance call fetches the system
 * vibrator service, and later calls reuse it whatever context they pass.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
    private static final VibratorHelper instance;
    private Vibrator vibrator;

    static {
        KeyboardSettings.findMethod(Vibrator.class, "hasVibrator");
        instance = new VibratorHelper();
    }

    private VibratorHelper() {
    }

    public static VibratorHelper getInstance(Context context) {
        if (instance.vibrator == null) {
            instance.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return instance;
    }

    /**
     * Passes the duration in milliseconds to the Vibrator fetched by getInstance.
     */
    public void vibrate(long milli) {
        vibrator.vibrate(milli);
    }
}
