/*
 * Loads Facebook ads SDK banner, native and interstitial ads into caller-supplied views, and only
 * when NetworkChecker reports a connection. Each loader builds the ad from a string resource id,
 * attaches an anonymous listener and calls loadAd; results arrive later in the listener callbacks.
 * The single progressDialog field is shared by showProgress and dismissProgress. The interstitial
 * listener uses them to show a loading dialog for two seconds before it displays the ad.
 * Exceptions during setup and dialog handling are swallowed without notice.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class AdManager {
    ProgressDialog progressDialog;

    /**
     * Does nothing before any showProgress call; any exception thrown by dismiss is ignored.
     */
    public void dismissProgress() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends no request when offline. alignTop chooses which of the two parent-alignment rules the
     * banner gets. Any exception during setup is swallowed, and views already added stay in place.
     */
    public void loadBannerAd(Context context, final RelativeLayout relativeLayout, boolean alignTop, AdSize adSize) {
        NetworkChecker networkChecker = NetworkChecker.getInstance(context);
        if (networkChecker.isOnline(context)) {
            try {
                AdView adView = new AdView(context.getApplicationContext(), context.getResources().getString(R.string.fb_banner_id), adSize);
                relativeLayout.addView(adView);
                // RelativeLayout.addView gives the view default RelativeLayout params, so they
                // exist only after the add; the alignment rule is added to that same object, which
                // is set back on the view after the load is requested.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                if (alignTop) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                AdListener bannerListener = new AdListener() {
                    // On failure the container is emptied, made transparent and set to GONE, so it
                    // takes no layout space.
                    public void onError(Ad ad, AdError adError) {
                        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        relativeLayout.removeAllViews();
                        relativeLayout.setVisibility(View.GONE);
                        Log.e("fbBanner:", "Failed to Load");
                    }

                    public void onAdLoaded(Ad ad) {
                        // The banner background color is applied only once an ad has filled it.
                        relativeLayout.setBackgroundColor(Color.parseColor("#557efa"));
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // The load request goes out before setLayoutParams; the params object being set is
                // the one the view already holds, now with its alignment rule.
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(bannerListener).build());
                adView.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
        }
    }

    public void loadNativeAd(Context context, final Activity activity, final RelativeLayout relativeLayout) {
        if (NetworkChecker.getInstance(context).isOnline(context)) {
            // Unlike the banner and interstitial loaders, this setup has no try/catch, so an
            // exception from the resource lookup or the SDK reaches the caller.
            final NativeAd nativeAd = new NativeAd(context, context.getResources().getString(R.string.fb_native));
            NativeAdListener nativeListener = new NativeAdListener() {
                // A load error leaves the container as it was.
                public void onError(Ad ad, AdError adError) {
                }

                public void onAdLoaded(Ad ad) {
                    // Replaces any earlier content with the rendered native ad at full width and a
                    // fixed height of 800 pixels.
                    relativeLayout.removeAllViews();
                    relativeLayout.addView(NativeAdView.render(activity, nativeAd), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 800));
                }

                public void onAdClicked(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }

                public void onMediaDownloaded(Ad ad) {
                }
            };
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeListener).build());
        }
    }

    /**
     * The interstitial is shown automatically as soon as it loads, not on a later call.
     */
    public void loadInterstitialAd(Context context, final Activity activity) {
        NetworkChecker networkChecker = NetworkChecker.getInstance(context);
        if (networkChecker.isOnline(context)) {
            try {
                final InterstitialAd interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_interestial_id));
                InterstitialAdListener interstitialListener = new InterstitialAdListener() {
                    // On failure only the dialog is dismissed; no retry is made.
                    public void onError(Ad ad, AdError adError) {
                        AdManager.this.dismissProgress();
                        Log.e("FB_FAILED:", "");
                    }

                    public void onAdLoaded(Ad ad) {
                        try {
                            AdManager.this.showProgress(context, "Loading Ads...");
                            // The Handler is bound to the looper of the thread running this
                            // callback. After 2000 ms the dialog is dismissed, and the ad is shown
                            // only if it is still loaded.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    AdManager.this.dismissProgress();
                                    if (interstitialAd.isAdLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            }, 2000);
                        } catch (Exception e) {
                            // If the dialog or Handler setup throws, the ad is shown at once, with
                            // no delay.
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    public void onInterstitialDismissed(Ad ad) {
                    }
                };
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dismisses any earlier dialog before its reference is overwritten. The dialog is
     * non-cancelable, so only dismissProgress closes it.
     */
    public void showProgress(Context context, String message) {
        try {
            dismissProgress();
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(message);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } catch (Exception e) {
        }
    }
}
