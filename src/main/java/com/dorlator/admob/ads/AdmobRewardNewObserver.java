/*
 * Lifecycle observer for AdmobRewardNew that stores each event in mEvent, which
 * AdmobRewardNewLoadCallback reads to decide whether to show at once. On ON_RESUME it shows an ad
 * that loaded while the host was not resumed, if isShow allows it, and reports a recorded failure
 * with an empty message; it removes itself in either case. ON_DESTROY only hides the loading
 * dialog.
 */
package com.dorlator.admob.ads;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dorlator.AdHolderOnline;
import com.dorlator.untils.AdDialog;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

class AdmobRewardNewObserver implements LifecycleEventObserver {
    final AdmobRewardNew admobRewardNew;
    final Lifecycle lifecycle;
    final Activity activity;
    final RewardedAdCallback adCallback;
    final AdHolderOnline.AdHolderCallback callback;

    AdmobRewardNewObserver(AdmobRewardNew admobRewardNew, Lifecycle lifecycle, Activity activity, RewardedAdCallback adCallback, AdHolderOnline.AdHolderCallback callback) {
        this.admobRewardNew = admobRewardNew;
        this.lifecycle = lifecycle;
        this.activity = activity;
        this.adCallback = adCallback;
        this.callback = callback;
    }


    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        admobRewardNew.mEvent = event;
        if (event == Lifecycle.Event.ON_RESUME) {
            if (admobRewardNew.loaded) {
                // Removed even when isShow is false, so the ad is not shown by this observer
                // later.
                lifecycle.removeObserver(this);
                if (admobRewardNew.isShow) {
                    admobRewardNew.rewardedAd.show(activity, adCallback);
                    admobRewardNew.isAdShow = true;
                }
            }
            // A separate if, not an else, so it runs whether or not loaded was true.
            if (admobRewardNew.loadFailed) {
                AdDialog.getInstance().hideLoading();
                lifecycle.removeObserver(this);
                if (callback != null) {
                    // The message is empty here, while the load callback passes the message for
                    // the error code.
                    callback.onAdFailToLoad("");
                }
            }
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            AdDialog.getInstance().hideLoading();
        }
    }
}
