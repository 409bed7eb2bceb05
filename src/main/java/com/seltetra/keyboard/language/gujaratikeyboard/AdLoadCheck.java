package com.seltetra.keyboard.language.gujaratikeyboard;

/**
 * Branches on interstitialAd.isLoaded(). When it is true, show() is called; otherwise the loader
 * builds a new ad.
 */
class AdLoadCheck implements Runnable {
    final AdCheckPoster poster;

    AdLoadCheck(AdCheckPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        if (poster.loader.interstitialAd.isLoaded()) {
            poster.loader.interstitialAd.show();
        } else {
            poster.loader.loadAd(poster.context);
        }
    }
}
