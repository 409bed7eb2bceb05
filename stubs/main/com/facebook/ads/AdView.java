package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stands in for com.facebook.ads.AdView (Audience Network SDK, not served here): an empty banner
 * view whose load always ends in onError.
 */
public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig<AdListener>();
    }

    public void loadAd(LoadAdConfig<AdListener> config) {
        config.reportNoFill(this);
    }
}
