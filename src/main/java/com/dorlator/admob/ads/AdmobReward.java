package com.dorlator.admob.ads;

import android.app.Activity;
import android.widget.Toast;

import com.dorlator.AdHolderOnline;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.Constants;
import com.dorlator.untils.DialogUntil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

/**
 * Loads a rewarded video and shows it as soon as it loads (AdmobRewardLoadCallback); the loading
 * dialog, if any, is the one AdHolderOffline opened.
 */
public class AdmobReward extends DialogUntil {
    /**
     * Set by showAds: the ad is to be shown once it has loaded.
     */
    boolean isShow = false;
    RewardedAd rewardedAd;

    public void showAds(Activity activity, AdsChild adsChild, String loadingMsg, AdHolderOnline.AdHolderCallback callback) {
        String id;
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB REWARD \nid : " + adsChild.getAdsID(), Toast.LENGTH_LONG).show();
            // In debug mode the toast names the configured unit, but this test unit is the one
            // loaded.
            id = "ca-app-pub-3940256099942544/5224354917";
        } else {
            id = adsChild.getAdsID();
        }

        isShow = true;
        rewardedAd = new RewardedAd(activity, id);
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Sent when the video opens; onAdClose follows when it closes, which is what ends
                // the request for AdsController.
                callback.onAdShow("GOOGLE", "REWARD_VIDEO");
            }

            @Override
            public void onRewardedAdClosed() {
                callback.onAdClose("GOOGLE");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
            }
        };
        // The load callback gets this instance, the loading message and both callbacks; the
        // showing is done there, not here.
        rewardedAd.loadAd(new AdRequest.Builder().build(), new AdmobRewardLoadCallback(this, loadingMsg, activity, adCallback, callback));
    }
}
