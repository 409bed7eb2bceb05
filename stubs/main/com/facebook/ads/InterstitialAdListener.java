package com.facebook.ads;

/** Stands in for com.facebook.ads.InterstitialAdListener (Audience Network SDK, not served here). */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
