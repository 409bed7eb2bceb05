/*
 * Wraps a Google Mobile Ads interstitial for AdCheckPoster and AdLoadCheck. start must run first:
 * it creates the main-looper Handler and the poster, then loads an ad. scheduleCheck then posts
 * that poster, which shows the ad if it has loaded and otherwise loads a fresh one.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialLoader {
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    String adUnitId;

    private Handler handler;
    private Runnable runnable;

    public InterstitialLoader(String adUnitId, Context context, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(Context context) {
        // Each call replaces interstitialAd with a new instance, which drops the load state of the
        // earlier ad.
        this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        this.interstitialAd.setAdUnitId(this.adUnitId);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public void start(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.runnable = new AdCheckPoster(this, context);
        loadAd(context);
    }

    public void scheduleCheck() {
        this.handler.postDelayed(this.runnable, 1);
    }
}
