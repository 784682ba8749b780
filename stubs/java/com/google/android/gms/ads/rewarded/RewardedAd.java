/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAd (see com.google.android.gms.ads.StandInAds):
 * loads answer "no fill" unless a test set StandInAds.fill; show presents the test dialog and grants
 * the reward when it is closed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAds;

public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        boolean fill = StandInAds.fill;
        StandInAds.post(() -> {
            if (fill) loadCallback.onRewardedAdLoaded();
            else loadCallback.onRewardedAdFailedToLoad(StandInAds.ERROR_CODE_NO_FILL);
        });
    }

    public void show(Activity activity, RewardedAdCallback adCallback) {
        // The reward is granted on every close, however soon, unlike the SDK.
        StandInAds.present(activity, adCallback::onRewardedAdOpened, () -> {
            adCallback.onUserEarnedReward(new RewardItem() {
            });
            adCallback.onRewardedAdClosed();
        });
    }
}
