package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stands in for com.facebook.ads.NativeAdView (Audience Network SDK, not served here). A native ad
 * never loads, so there is nothing to draw: render gives an empty view.
 */
public class NativeAdView {

    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
