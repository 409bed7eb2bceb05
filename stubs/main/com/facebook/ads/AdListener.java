package com.facebook.ads;

/**
 * Stands in for com.facebook.ads.AdListener (Audience Network SDK, not served here). Only onError
 * is ever called, since no ad loads.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
