package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.TimerTask;

/**
 * Once the settings app is in front (above SDK 20, at once) and this package is among the enabled
 * input methods, launches StartHomeActivity and cancels itself. settingspage is unused.
 */
public class SettingsWatchTask extends TimerTask {
    ActivityManager activityManager;
    Context context;

    public SettingsWatchTask(Context con, boolean settingspage) {
        this.context = con;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private boolean isKeyboardEnabled(Context context) {
        // This is a substring test on the string form of the enabled list.
        if (((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList().toString().contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public void run() {
        String foregroundPackage;


        try {

            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                if (taskInfo.get(0).topActivity.getPackageName().equals(this.context.getPackageName())) {
                }
            }

            // Above SDK 20 an app is told only of its own processes, so the settings app is assumed
            // to be in front, as in the fallback below, and the enabled keyboard alone brings home
            // back. Otherwise, the package of the top task is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                foregroundPackage = "com.android.settings";
            } else {
                foregroundPackage = this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }

        } catch (Exception e) {
            // If this fallback also fails, the settings app is assumed to be in front, so the
            // launch still happens whenever the keyboard is enabled.
            try {
                foregroundPackage = this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            } catch (Exception ee) {
                foregroundPackage = "com.android.settings";
            }
        }

        if (foregroundPackage.equals("com.android.settings") && isKeyboardEnabled(this.context)) {
            Intent intent = new Intent(this.context, StartHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(intent);
            cancel();
        }
    }
}
