package com.vistrav.ask;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stands in for the Ask permission library's com.vistrav.ask.Ask (com.vistrav:ask is not served
 * here): Ask.on(activity).forPermissions(...).go() hands the permissions on to androidx
 * ActivityCompat.requestPermissions, whose answer reaches the activity's
 * onRequestPermissionsResult.
 */
public class Ask {
    private static final int REQUEST_CODE = 7001;

    private final Activity activity;
    private String[] permissions = new String[0];

    private Ask(Activity activity) {
        this.activity = activity;
    }

    public static Ask on(Activity activity) {
        return new Ask(activity);
    }

    public Ask forPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void go() {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
