/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (see com.google.android.gms.ads.StandInAds).
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
