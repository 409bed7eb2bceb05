package com.seltetra.keyboard.language.online;

import android.content.Context;

import java.io.File;

/**
 * The folder where theme images are cached; it is created if missing.
 */
public class ThemeStore {
    private File cacheDir;

    public ThemeStore(Context context) {
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
