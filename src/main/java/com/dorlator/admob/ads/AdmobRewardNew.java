package com.dorlator.admob.ads;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.dorlator.AdHolderOnline;
import com.dorlator.untils.AdDialog;
import com.dorlator.untils.Constants;
import com.dorlator.untils.DialogUntil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

/**
 * Loads a rewarded video and shows it once it has loaded and the screen is started or resumed:
 * AdmobRewardNewLoadCallback shows it at once when the screen is in front, otherwise
 * AdmobRewardNewObserver shows it on the next ON_RESUME. The flags below are their shared state.
 */
public class AdmobRewardNew extends DialogUntil {
    boolean loaded = false;
    boolean loadFailed = false;
    boolean isShow = false;
    boolean isAdShow = false;
    Lifecycle.Event mEvent;
    RewardedAd rewardedAd;

    public void showAds(Activity activity, String id, String textLoading, AdHolderOnline.AdHolderCallback callback, Lifecycle lifecycle) {
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB REWARD \nid : " + id, Toast.LENGTH_LONG).show();
            // The parameter is reassigned, so the toast shows the configured id while the test
            // unit is loaded.
            id = "ca-app-pub-3940256099942544/5224354917";
        }
        // textLoading must not be null; an empty one opens no dialog.
        if (!textLoading.equals("")) {
            AdDialog.getInstance().showLoadingWithMessage(activity, textLoading);
        }

        isShow = true;
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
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
        // Added before the load starts, so an ON_RESUME that comes while the ad is loading is not
        // missed.
        AdmobRewardNewObserver observer = new AdmobRewardNewObserver(this, lifecycle, activity, adCallback, callback);
        lifecycle.addObserver(observer);
        rewardedAd = new RewardedAd(activity, id);
        // The observer is passed on too, so the load callback and the observer work on the same
        // state.
        rewardedAd.loadAd(new AdRequest.Builder().build(),
                new AdmobRewardNewLoadCallback(this, textLoading, lifecycle, observer, activity, adCallback, callback));
    }
}
