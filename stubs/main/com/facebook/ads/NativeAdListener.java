package com.facebook.ads;

/** Stands in for com.facebook.ads.NativeAdListener (Audience Network SDK, not served here). */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
