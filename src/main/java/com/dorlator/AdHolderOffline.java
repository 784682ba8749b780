/*
 * Tries ad entries from a stack, top first, until one displays or the stack runs out. showAds may
 * open a loading dialog and checks connectivity; holderAds then pops an entry and distributeAds
 * routes it to the Google or cross holder, whose failure callbacks loop back into holderAds for
 * the next entry. Entries are popped as they are tried, so the caller's stack is drained. The
 * debug flag is a static on Constants, so setting it on one instance affects every instance.
 */
package com.dorlator;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.dorlator.admob.AdmobHolder;
import com.dorlator.cross.CrossHolder;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.CheckInternetConnection;
import com.dorlator.untils.Constants;
import com.dorlator.untils.DialogUntil;

import java.util.Stack;

public class AdHolderOffline extends DialogUntil {

    private Activity activity;

    /**
     * This writes a shared static, so it changes behavior for all holders; when false, an
     * exhausted stack reports nothing to the caller.
     */
    public void setDebugMode(boolean debugMode) {
        Constants.isDebugMode = debugMode;
    }

    public AdHolderOffline(Activity activity) {
        this.activity = activity;
    }
    /**
     * The network names passed to the caller are the literals "GOOGLE" or "CROSS", not the
     * holders' own values. onAdClick has an empty default, so implementers may leave it out.
     */
    public interface AdHolderCallback {
        void onAdShow(String networkShow, String adUnitShow);

        void onAdClose(String networkShow);

        void onAdFailToLoad(String error);

        default void onAdClick() {
        }

        void onAdOff();
    }

    public void showAds(Stack<AdsChild> ads, LinearLayout adContainer, String alertLoading, AdHolderCallback callback) {
        // An empty loading text means no dialog is opened here, and the same check gates hiding it
        // in later steps.
        if (!alertLoading.equals("")) {
            showDialog(activity, alertLoading);
        }
        new CheckInternetConnection().runToCheckInternet(activity, new CheckInternetConnection.InternetCallback() {
            @Override
            public void onInternetAvailable() {
                holderAds(ads, adContainer, alertLoading, callback);
            }

            @Override
            public void onInternetDisconnected(String error) {
                if (!alertLoading.equals("")) {
                    hideDialog();
                }
                // When offline, no entry is tried and the stack is left untouched.
                callback.onAdFailToLoad(error);
            }
        });
    }

    /**
     * Pops the top entry, so with a stack built by pushing A then B, B is tried first and A only
     * after B fails.
     */
    private void holderAds(Stack<AdsChild> ads, LinearLayout adContainer, String alertLoading, AdHolderCallback callback) {
        if (!ads.empty()) {
            //  hiện quảng cáo
            distributeAds(ads.pop(), ads, adContainer, alertLoading, callback);
        } else {
            if (!alertLoading.equals("")) {
                hideDialog();
            }
            // Outside debug mode an empty stack ends silently, so callers cannot rely on a failure
            // callback when nothing shows.
            if (Constants.isDebugMode) {
                callback.onAdFailToLoad("NOTHING_TO_SHOW");
            }
        }
    }

    /**
     * The network must match "GOOGLE" or "CROSS" exactly. An APPLOVIN or unknown entry is skipped
     * for the next one.
     */
    private void distributeAds(AdsChild ad, Stack<AdsChild> ads, LinearLayout adContainer, String alertLoading, AdHolderCallback callback) {
        if (ad.getNetwork().equals("GOOGLE")) {
            showAdGoogle(ad, ads, adContainer, alertLoading, callback);
        } else if (ad.getNetwork().equals("APPLOVIN")) {
            // AppLovin is not handled here
            holderAds(ads, adContainer, alertLoading, callback);
        } else if (ad.getNetwork().equals("CROSS")) {
            showAdCross(ad, ads, adContainer, alertLoading, callback);
        } else {
            holderAds(ads, adContainer, alertLoading, callback);
        }
    }

    private void showAdCross(AdsChild ad, Stack<AdsChild> ads, LinearLayout adContainer, String alertLoading, AdHolderCallback callback) {
        // The dialog is opened here even when the loading text is empty.
        showDialog(activity, alertLoading);
        CrossHolder crossHolder = new CrossHolder();
        crossHolder.controlAds(activity, adContainer, ad, new AdHolderOnline.AdHolderCallback() {
            @Override
            public void onAdShow(String networkShow, String adUnitShow) {
                hideDialog();
                // Reports the fixed "CROSS" rather than the holder's networkShow; clicks and off
                // events from the cross holder are not passed on.
                callback.onAdShow("CROSS", adUnitShow);
            }

            @Override
            public void onAdClose(String networkShow) {
                callback.onAdClose("CROSS");
            }

            @Override
            public void onAdFailToLoad(String error) {
                // A cross failure also falls through to the next entry in the stack. A dialog
                // opened here without a loading text is closed; one with a text stays for the
                // next entry, as the chain closes it.
                if (alertLoading.equals("")) {
                    hideDialog();
                }
                holderAds(ads, adContainer, alertLoading, callback);

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdOff() {

            }
        });
    }


    private void showAdGoogle(AdsChild ad, Stack<AdsChild> ads, LinearLayout adContainer, String alertLoading, AdHolderCallback callback) {
        Log.d("dsk1", "showAdGoogle: ");
        AdmobHolder admobHolder = new AdmobHolder();
        admobHolder.controlAds(activity, adContainer, ad, alertLoading, new AdHolderOnline.AdHolderCallback() {
            @Override
            public void onAdShow(String networkShow, String adUnitShow) {
                Log.d("dsk1", "onAdShow: " + networkShow + " - " + adUnitShow);
                callback.onAdShow("GOOGLE", adUnitShow);

            }

            @Override
            public void onAdClose(String networkShow) {
                callback.onAdClose("GOOGLE");
            }

            @Override
            public void onAdFailToLoad(String error) {
                // A Google failure moves straight to the next entry without closing any dialog
                // here; an open dialog with a loading text is closed once the stack runs out.
                holderAds(ads, adContainer, alertLoading, callback);
            }

            @Override
            public void onAdOff() {
                // Unlike the cross path, off and click events are forwarded to the caller.
                callback.onAdOff();
            }

            @Override
            public void onAdClick() {
                callback.onAdClick();
            }

        });
    }
}
