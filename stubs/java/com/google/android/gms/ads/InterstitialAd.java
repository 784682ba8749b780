/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (see StandInAds): loads answer "no fill"
 * unless a test set StandInAds.fill; show() presents the test dialog on the activity that
 * MobileAds.initialize keeps.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /**
     * The ad unit ID is ignored here, while the SDK throws on loadAd if none was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        boolean fill = StandInAds.fill;
        StandInAds.post(() -> {
            loaded = fill;
            if (adListener == null) return;
            if (fill) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(StandInAds.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Activity activity = MobileAds.currentActivity;
        if (!loaded || activity == null) {
            Log.w("InterstitialAd", "show: no loaded ad or no started activity");
            return;
        }
        loaded = false;
        StandInAds.present(activity,
                () -> {
                    if (adListener != null) adListener.onAdOpened();
                },
                () -> {
                    if (adListener != null) adListener.onAdClosed();
                });
    }
}
