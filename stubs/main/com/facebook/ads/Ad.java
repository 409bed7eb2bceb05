package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Audience Network's com.facebook.ads.Ad (com.facebook.android:audience-network-sdk
 * is not served here). No ad is ever served: every load ends in the listener's onError with
 * AdError.NO_FILL, so the app's own no-ad paths run.
 */
public interface Ad {

    /** What buildLoadAdConfig() gives: the builder and the built config in one. */
    class LoadAdConfig<L extends AdListener> {
        private L listener;

        public LoadAdConfig<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig<L> build() {
            return this;
        }

        /** The load ends on the main thread, later, as a real load does: always without an ad. */
        void reportNoFill(final Ad ad) {
            final L target = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (target != null) {
                        target.onError(ad, AdError.NO_FILL);
                    }
                }
            });
        }
    }
}
