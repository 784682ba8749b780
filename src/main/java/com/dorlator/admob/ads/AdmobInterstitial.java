/*
 * Loads one interstitial and shows it as soon as it arrives, racing the load against a timeout of
 * AdConstant.time_out. Whichever happens first wins. A load success shows the ad and cancels the
 * timeout, and a load failure reports a mapped error message and cancels it. If the timeout fires
 * first, it sets isTimeOut, so later load results no longer show the ad or report failure. Ad
 * open, close and click events then pass to AdHolderOnline.AdHolderCallback with fixed network and
 * format labels.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.AdmobHolder;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.AdConstant;
import com.dorlator.untils.Constants;
import com.dorlator.untils.DialogUntil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends DialogUntil {

    /**
     * Holds the pending timeout, which is cancelled when a load result arrives first.
     */
    private Handler handler;
    private boolean isTimeOut = false;
    private boolean isShowAd = false;
    private static final String TAG = "AdmobInterstitialTest";

    /**
     * In debug mode, a fixed unit id replaces the slot's id and a toast shows the slot's id.
     */
    public void showAds(Activity activity, AdsChild adsChild, String loadingMsg, AdHolderOnline.AdHolderCallback callback) {
        String id;

        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB INTERSTITIAL \nid : " + adsChild.getAdsID(), Toast.LENGTH_LONG).show();
            id = "ca-app-pub-3940256099942544/8691691433";
        } else {
            id = adsChild.getAdsID();
        }

        // Timeout state is reset on every call, and a pending timeout from an earlier call on the
        // same instance is dropped, so it cannot time out this one.
        isTimeOut = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        // On timeout the caller gets AdConstant.textTimeOut. The dialog is hidden only when a
        // loading message was given, and loadingMsg must not be null or this throws.
        handler.postDelayed(() -> {
            isTimeOut = true;
            if (callback != null) callback.onAdFailToLoad(AdConstant.textTimeOut);
            if (!loadingMsg.equals("")) hideDialog();
        }, AdConstant.time_out);

        InterstitialAd mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
        mInterstitialAd.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        Log.d(TAG, "showAds: ");
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("dsk8", "onAdLoaded: ");
                // The dialog is hidden 500 ms after the load and onAdOff is sent even when the
                // timeout has already fired; only the show is skipped then.
                new Handler().postDelayed(() -> hideDialog(), 500);
                if (callback != null) callback.onAdOff();
                Log.d(TAG, "onAdLoaded: ");
                if (!isTimeOut) {
                    isShowAd = true;
                    mInterstitialAd.show();
                    if (handler != null) handler.removeCallbacksAndMessages(null);
                }
            }

            // Error codes go through AdmobHolder.getMessageFromAdmobErrorCode, so an unknown code
            // reaches the caller as an empty string.
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad: ");

                if (!isTimeOut) {
                    callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
                    handler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened: ");
                // The caller receives fixed labels for the ad network and format, and the close
                // below reuses the same network label.
                callback.onAdShow("GOOGLE", "INTERSTITIAL");
            }

            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication: ");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: ");
                callback.onAdClose("GOOGLE");
            }

            @Override
            public void onAdClicked() {
                callback.onAdClick();
                Log.d(TAG, "onAdClicked: ");
            }
        });
    }
}
