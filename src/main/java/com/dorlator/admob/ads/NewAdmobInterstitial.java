/*
 * Loads an AdMob interstitial and shows it as soon as it has loaded, reporting each stage to an
 * AdHolderOnline.AdHolderCallback. The callback receives onAdOff when the ad has loaded, onAdShow
 * when it opens, onAdClose when it closes, onAdClick on a click, and onAdFailToLoad on failure. A
 * failure message comes from AdmobHolder.getMessageFromAdmobErrorCode.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.util.Log;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.AdmobHolder;
import com.dorlator.untils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class NewAdmobInterstitial {

    public void showAds(Activity activity,String adIDReal,final AdHolderOnline.AdHolderCallback callback) {
        Log.d("aaaTest","showAds: ");
        // This fixed unit ID is used whenever Constants.isDebugMode is true; adIDReal replaces it
        // only outside debug mode.
        String adID = "ca-app-pub-3940256099942544/8691691433";

        // With no activity there is nothing to load into, so failure is reported at once and no
        // request is made.
        if(activity == null){
             callback.onAdFailToLoad("failed");
            return;
        }

        if(!Constants.isDebugMode) {
            adID = adIDReal;
        }

        // The ad is built on the application context rather than on the activity itself.
        InterstitialAd mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
        mInterstitialAd.setAdUnitId(adID);

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("aaaTest","onAdClosed: ");
                callback.onAdClose("GOOGLE");
            }


            public void onAdFailedToLoad(int errorCode) {
                Log.d("aaaTest","onAdFailedToLoad: ");
                callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
            }

            public void onAdLeftApplication() {
                Log.d("aaaTest","onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                Log.d("aaaTest","onAdOpened: ");
                callback.onAdShow("GOOGLE","INTERSTITIAL");
            }

            @Override
            public void onAdLoaded() {
                Log.d("aaaTest","onAdLoaded: ");
                if(callback != null){
                    // onAdOff is sent before show() is called, so the caller hears that the ad has
                    // loaded before it appears.
                    callback.onAdOff();
                }
                // Showing inside onAdLoaded means every successful load is displayed immediately,
                // with no separate show step for the caller.
                mInterstitialAd.show();
            }

            @Override
            public void onAdClicked() {
                Log.d("aaaTest","onAdClicked: ");
                callback.onAdClick();
            }
        });
    }
}
