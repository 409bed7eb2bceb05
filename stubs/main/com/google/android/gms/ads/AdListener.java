package com.google.android.gms.ads;

/**
 * Stands in for com.google.android.gms.ads.AdListener (play-services-ads, not served here): every
 * callback does nothing unless overridden. Only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
