package com.facebook.ads;

/** Stands in for com.facebook.ads.AdSize (Audience Network SDK, not served here). */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
