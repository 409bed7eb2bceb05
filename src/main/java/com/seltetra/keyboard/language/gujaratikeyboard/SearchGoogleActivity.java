package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.os.Bundle;

/**
 * The search screen the keyboard closes before it opens a new search, and hands the back key to.
 * instance is the screen while it exists, else null.
 */
public class SearchGoogleActivity extends Activity {
    public static SearchGoogleActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
