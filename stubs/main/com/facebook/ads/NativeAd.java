package com.facebook.ads;

import android.content.Context;

/**
 * Stands in for com.facebook.ads.NativeAd (Audience Network SDK, not served here): its load always
 * ends in onError.
 */
public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public LoadAdConfig<NativeAdListener> buildLoadAdConfig() {
        return new LoadAdConfig<NativeAdListener>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        config.reportNoFill(this);
    }
}
