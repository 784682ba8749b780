/*
 * Load callback for AdmobRewardNew that works with AdmobRewardNewObserver through fields on the
 * shared AdmobRewardNew object. On load it sets loaded and shows the ad at once only when the last
 * recorded event is ON_START or ON_RESUME; otherwise the observer shows it on the next ON_RESUME.
 * A failure hides the loading dialog and reports the message for the error code.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.AdmobHolder;
import com.dorlator.untils.AdDialog;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdmobRewardNewLoadCallback extends RewardedAdLoadCallback {
    final AdmobRewardNew admobRewardNew;
    final String textLoading;
    final Lifecycle lifecycle;
    final LifecycleObserver lifecycleObserver;
    final Activity activity;
    final RewardedAdCallback adCallback;
    final AdHolderOnline.AdHolderCallback callback;

    AdmobRewardNewLoadCallback(AdmobRewardNew admobRewardNew, String textLoading, Lifecycle lifecycle, LifecycleObserver lifecycleObserver, Activity activity, RewardedAdCallback adCallback, AdHolderOnline.AdHolderCallback callback) {
        this.admobRewardNew = admobRewardNew;
        this.textLoading = textLoading;
        this.lifecycle = lifecycle;
        this.lifecycleObserver = lifecycleObserver;
        this.activity = activity;
        this.adCallback = adCallback;
        this.callback = callback;
    }

    @Override
    public void onRewardedAdLoaded() {
        Log.d("dsk2", "onRewardedAdLoaded: ");
        if (!textLoading.equals("")) {
            new Handler().postDelayed(admobRewardNew::hideDialog, 500);
        }
        // loaded is set before the state check, so the observer can still show the ad on a later
        // ON_RESUME when the host is in the background now.
        admobRewardNew.loaded = true;
        if (admobRewardNew.mEvent == Lifecycle.Event.ON_RESUME || admobRewardNew.mEvent == Lifecycle.Event.ON_START) {
            // Removing the observer before showing keeps a later ON_RESUME from showing the same
            // ad a second time.
            lifecycle.removeObserver(lifecycleObserver);
            if (admobRewardNew.isShow) {
                admobRewardNew.rewardedAd.show(activity, adCallback);
                admobRewardNew.isAdShow = true;
            }

        }
    }

    /**
     * The failure is reported at once, whatever the lifecycle state, and the dialog is hidden even
     * when textLoading was empty.
     */
    public void onRewardedAdFailedToLoad(int errorCode) {
        AdDialog.getInstance().hideLoading();
        callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
    }
}
