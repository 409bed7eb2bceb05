/*
 * Runs an AdLoadCheck on the UI thread through the context cast to an Activity, so the context
 * must be an Activity.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.content.Context;

class AdCheckPoster implements Runnable {
    final InterstitialLoader loader;
    final Context context;
    AdCheckPoster(InterstitialLoader loader, Context con) {
        this.loader = loader;
        this.context = con;
    }

    @Override
    public void run() {
        ((Activity)context).runOnUiThread(new AdLoadCheck(this));
    }
}
