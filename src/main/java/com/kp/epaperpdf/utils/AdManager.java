/*
 * Loads ads for one screen. attachViews must come first, because loading and showing the
 * interstitial both use the stored activity. A loaded interstitial is kept until it is shown.
 * Showing it clears it and starts loading the next, so each loaded ad is shown at most once.
 */
package com.kp.epaperpdf.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** The banner and the interstitial of one screen. */
public class AdManager {
    private static final String INTERSTITIAL_UNIT = "interstitial";
    private Activity activity;
    private AdView adView;
    private InterstitialAd interstitial;

    public void attachViews(Activity activity, AdView adView) {
        this.activity = activity;
        this.adView = adView;
    }

    public void refreshBanner() {
        // Does nothing until attachViews has supplied a banner view.
        if (adView != null) adView.loadAd(new AdRequest.Builder().build());
    }

    public void initInterstitial() {
        InterstitialAd.load(activity, INTERSTITIAL_UNIT, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The load finishes later; until then showInterstitial returns false.
                        interstitial = ad;
                    }
                });
    }

    /** Shows the loaded interstitial once; false when none has loaded. */
    public boolean showInterstitial() {
        if (interstitial == null) return false;
        interstitial.show(activity);
        interstitial = null;
        initInterstitial();
        return true;
    }
}
