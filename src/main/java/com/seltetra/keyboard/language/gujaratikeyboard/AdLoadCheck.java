package com.seltetra.keyboard.language.gujaratikeyboard;

/**
 * Branches on interstitialAd.b(). When it is true, i() is called; otherwise the loader builds a
 * new ad.
 */
class AdLoadCheck implements Runnable {
    final AdCheckPoster poster;

    AdLoadCheck(AdCheckPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        if (poster.loader.interstitialAd.b()) {
            poster.loader.interstitialAd.i();
        } else {
            poster.loader.loadAd(poster.context);
        }
    }
}
