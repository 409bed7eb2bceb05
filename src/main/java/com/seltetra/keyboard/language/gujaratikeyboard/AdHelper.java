package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The home screen's ads (its ad_container and the rate dialog's native_Ads): a native ad loaded
 * into the given container as AdManager.loadNativeAd does it.
 */
public class AdHelper {

    public void loadAd(Context context, Activity activity, RelativeLayout relativeLayout) {
        new AdManager().loadNativeAd(context, activity, relativeLayout);
    }
}
