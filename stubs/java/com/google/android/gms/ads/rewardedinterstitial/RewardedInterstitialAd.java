/*
 * Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd (see com.google.android.gms.ads.StandInAds):
 * loads answer "no fill" unless a test set StandInAds.fill; show presents the test dialog and grants
 * the reward when it is closed.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Load ignores context, ad unit id and request, answering only from StandInAds.fill as read at the
 * call, unlike the real SDK's network load; show opens a dialog, and every close grants the reward
 * before reporting dismissal.
 */
public class RewardedInterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        boolean fill = StandInAds.fill;
        StandInAds.post(() -> {
            if (fill) loadCallback.onAdLoaded(new RewardedInterstitialAd());
            else loadCallback.onAdFailedToLoad(StandInAds.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        StandInAds.present(activity,
                () -> {
                    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
                },
                () -> {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
                });
    }
}
