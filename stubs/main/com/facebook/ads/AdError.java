package com.facebook.ads;

/**
 * Stands in for com.facebook.ads.AdError (Audience Network SDK, not served here): the one error
 * the stand-in loads end with.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
