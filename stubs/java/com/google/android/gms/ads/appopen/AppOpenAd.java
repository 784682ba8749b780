/*
 * Stand-in for the Google Mobile Ads SDK's AppOpenAd (see com.google.android.gms.ads.StandInAds):
 * loads answer "no fill" unless a test set StandInAds.fill; show presents the test dialog.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInAds;

/**
 * Load ignores context, ad unit id, request and orientation, answering only from StandInAds.fill
 * as read at the call, unlike the real SDK, which requests an ad over the network; show opens a
 * dialog, not a full-screen ad.
 */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback loadCallback) {
        boolean fill = StandInAds.fill;
        StandInAds.post(() -> {
            if (fill) loadCallback.onAdLoaded(new AppOpenAd());
            else loadCallback.onAdFailedToLoad(StandInAds.noFill());
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        StandInAds.present(activity,
                () -> {
                    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
                },
                () -> {
                    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
                });
    }

    public void show(Activity activity, FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
        show(activity);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
