/*
 * Load callback for a rewarded ad held by AdmobReward: on load it closes the loading dialog after
 * 500 ms and shows the ad with adCallback only if AdmobReward's isShow flag is set; on failure it
 * closes the dialog at once and passes the message for the error code to the holder callback.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.os.Handler;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.AdmobHolder;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

 class AdmobRewardLoadCallback extends RewardedAdLoadCallback {
    final AdmobReward admobReward;
    final String textLoading;
    final Activity activity;
    final RewardedAdCallback adCallback;
    final AdHolderOnline.AdHolderCallback callback;

    AdmobRewardLoadCallback(AdmobReward admobReward, String textLoading, Activity activity, RewardedAdCallback adCallback, AdHolderOnline.AdHolderCallback callback) {
        this.admobReward = admobReward;
        this.textLoading = textLoading;
        this.activity = activity;
        this.adCallback = adCallback;
        this.callback = callback;
    }

    @Override
    public void onRewardedAdLoaded() {
        if (!textLoading.equals("")) {
            // The dialog is hidden only if one was shown, that is, when textLoading is not empty.
            new Handler().postDelayed(admobReward::hideDialog, 500);
        }
        // With isShow false the loaded ad stays in admobReward.rewardedAd and no callback is made
        // here.
        if (admobReward.isShow) {
            admobReward.rewardedAd.show(activity, adCallback);
        }

    }

    public void onRewardedAdFailedToLoad(int errorCode) {
        if (!textLoading.equals("")) {
            admobReward.hideDialog();
        }
        callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
    }
}
