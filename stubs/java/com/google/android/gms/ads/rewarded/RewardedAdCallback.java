/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAdCallback (see com.google.android.gms.ads.StandInAds).
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
