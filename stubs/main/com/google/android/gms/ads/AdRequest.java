package com.google.android.gms.ads;

/**
 * Stands in for com.google.android.gms.ads.AdRequest and its Builder (play-services-ads, not
 * served here).
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
