/*
 * Loads an AdMob interstitial without showing it, then reports onAdOff once it has loaded;
 * actionShowAd shows the latest ad later if it is ready. showAds is debounced and checks
 * connectivity twice, first from the local network info and then through CheckInternetConnection,
 * before it loads. showAdsWithSpace instead takes the ad unit id from the shared Constants.map
 * stack for a named space and loads with no checks. Every load creates a new mInterstitialAd, and
 * open, click and close events go to the caller's AdHolderCallback.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.AdmobHolder;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.AdDialog;
import com.dorlator.untils.CheckInternetConnection;
import com.dorlator.untils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Stack;

public class FixAdmobInterstitial {

    /**
     * Replaced by each new load, so actionShowAd acts only on the latest one.
     */
    private InterstitialAd mInterstitialAd;

    public void actionShowAd() {
        // Does nothing before any load or while the latest ad has not finished loading.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private long mLastClickTime = 0;

    /**
     * Accepts at most one call per 2000 ms using elapsedRealtime; rejected calls leave the
     * reference time unchanged. Example: accepted at 5000, then a call at 6500 is rejected (1500 <
     * 2000) and one at 7000 is accepted and becomes the new reference.
     */
    boolean canTouch() {
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void showAds(Activity activity, String adUnitId,
                        String textLoading, AdHolderOnline.AdHolderCallback callback) {


        // A debounced call returns with no callback.
        if (!canTouch()) {
            return;
        }

        Log.d("aaaTest", "showAds: ");
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB INTERSTITIAL " + "\n" + "id : " + adUnitId, Toast.LENGTH_LONG).show();
            adUnitId = "ca-app-pub-3940256099942544/8691691433";
        }
        if (activity != null) {
            // If the local check finds no connection the caller gets "failed" and no dialog is
            // shown; otherwise the dialog is shown before the slower online check.
            if (haveNetworkConnection(activity)) {

                if (!textLoading.equals("")) {
                    AdDialog.getInstance().showLoadingWithMessage(activity, textLoading);
                }


                // A separate copy is needed because adUnitId is reassigned above, and the
                // anonymous class can only capture effectively final locals.
                String finalAdUnitId = adUnitId;
                new CheckInternetConnection().runToCheckInternet(activity, new CheckInternetConnection.InternetCallback() {
                    @Override
                    public void onInternetAvailable() {
                        // The ad is created only after the online check succeeds.
                        mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
                        mInterstitialAd.setAdUnitId(finalAdUnitId);
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Log.d("aaaTest", "onAdLoaded: ");
                                // The dialog closes 500 ms after either load result.
                                new Handler().postDelayed(() -> AdDialog.getInstance().hideLoading(), 500);
                                if (callback != null) {
                                    // onAdOff here signals a completed load; the ad is not shown
                                    // by this listener.
                                    callback.onAdOff();
                                }
                            }

                            public void onAdFailedToLoad(int errorCode) {
                                Log.d("aaaTest", "onAdFailedToLoad: ");
                                new Handler().postDelayed(() -> AdDialog.getInstance().hideLoading(), 500);
                                callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d("aaaTest", "onAdOpened: ");
                                callback.onAdShow("GOOGLE", "INTERSTITIAL");
                            }

                            @Override
                            public void onAdClicked() {
                                Log.d("aaaTest", "onAdClicked: ");
                                callback.onAdClick();
                            }

                            public void onAdLeftApplication() {
                                Log.d("aaaTest", "onAdLeftApplication: ");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d("aaaTest", "onAdClosed: ");
                                callback.onAdClose("GOOGLE");
                            }
                        });
                    }

                    @Override
                    public void onInternetDisconnected(String msg) {
                        // The dialog closes at once and the caller gets "error".
                        AdDialog.getInstance().hideLoading();
                        if (callback != null) {
                            callback.onAdFailToLoad("error");
                        }
                    }
                });


            } else {
                if (callback != null) {
                    callback.onAdFailToLoad("failed");
                }

            }
        } else {

            callback.onAdFailToLoad("failed");
        }


    }

    /**
     * True if any network whose type name is WIFI or MOBILE reports connected; any exception gives
     * false.
     */
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected())
                    haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
                    haveConnectedMobile = true;
            }
        } catch (Exception e) {
            System.err.println(e.toString());
            return false;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Has no debounce and no connectivity check, and returns with no callback when Constants.map
     * is null.
     */
    public void showAdsWithSpace(Activity activity, String adSpace,
                                 String textLoading, AdHolderOnline.AdHolderCallback callback) {
        if (Constants.map == null) {
            return;
        }

        Stack<AdsChild> adsChildStack = Constants.map.get(adSpace);
        // If adSpace has no stack, or every entry of it is used up, adUnitId stays empty and the
        // request is made with an empty id, except in debug mode.
        String adUnitId = "";

        if (adsChildStack != null && !adsChildStack.empty()) {
            // pop removes the id from the shared stack, so each call consumes one entry.
            AdsChild adsChild = adsChildStack.pop();
            adUnitId = adsChild.getAdsID();
        }

        Log.d("aaaTest", "showAds: ");
        // Debug mode replaces the id even when the stack gave none.
        if (Constants.isDebugMode) {
            adUnitId = "ca-app-pub-3940256099942544/8691691433";
        }
        if (activity != null) {
            if (!textLoading.equals("")) {
                AdDialog.getInstance().showLoadingWithMessage(activity, textLoading);
            }
            mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
            mInterstitialAd.setAdUnitId(adUnitId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("aaaTest", "onAdLoaded: ");
                    // Unlike showAds, the dialog closes immediately on either load result.
                    AdDialog.getInstance().hideLoading();
                    if (callback != null) {
                        callback.onAdOff();
                    }
                }

                public void onAdFailedToLoad(int errorCode) {
                    Log.d("aaaTest", "onAdFailedToLoad: ");
                    AdDialog.getInstance().hideLoading();
                    callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
                }

                @Override
                public void onAdOpened() {
                    Log.d("aaaTest", "onAdOpened: ");
                    callback.onAdShow("GOOGLE", "INTERSTITIAL");
                }

                @Override
                public void onAdClicked() {
                    callback.onAdClick();
                    Log.d("aaaTest", "onAdClicked: ");
                }

                public void onAdLeftApplication() {
                    Log.d("aaaTest", "onAdLeftApplication: ");
                }

                @Override
                public void onAdClosed() {
                    Log.d("aaaTest", "onAdClosed: ");
                    callback.onAdClose("GOOGLE");
                }
            });
        } else {
            // With no activity the caller gets "failed" and nothing is loaded.
            callback.onAdFailToLoad("failed");
        }


    }

}
