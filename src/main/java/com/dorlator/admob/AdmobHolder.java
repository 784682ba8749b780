/*
 * Routes one ad slot to an ad-format class chosen by the slot's type string, and turns numeric
 * ad-load error codes into readable messages. controlAds compares AdsChild.getAdsType() against
 * five exact, case-sensitive strings and builds a fresh format object for the match. It passes the
 * activity, container or loading message, and callback straight through. A type that matches none
 * of the five is ignored and gets no callback.
 */
package com.dorlator.admob;

import android.app.Activity;
import android.widget.LinearLayout;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.ads.AdmobAdaptiveBanner;
import com.dorlator.admob.ads.AdmobBanner;
import com.dorlator.admob.ads.AdmobInterstitial;
import com.dorlator.admob.ads.AdmobNative;
import com.dorlator.admob.ads.AdmobReward;
import com.dorlator.server.AdsChild;

public class AdmobHolder {

    /**
     * Each branch calls getAdsType() again, so a null type throws NullPointerException at the
     * first equals. Banner, adaptive banner and native formats take the container, while
     * interstitial and reward take the loading message instead.
     */
    public void controlAds(Activity activity, LinearLayout adsContainer, AdsChild adsChild, String loadingMsg, AdHolderOnline.AdHolderCallback adListener) {
        if (adsChild.getAdsType().equals("BANNER")) showBanner(activity, adsContainer, adsChild, adListener);
        else if (adsChild.getAdsType().equals("BANNER_ADAPTIVE"))
            showAdaptiveBanner(activity, adsContainer, adsChild, adListener);
        else if (adsChild.getAdsType().equals("INTERSTITIAL"))
            showInterstitial(activity, adsChild, loadingMsg, adListener);
        else if (adsChild.getAdsType().equals("NATIVE"))
            showNative(activity, adsContainer, adsChild, adListener);
        else if (adsChild.getAdsType().equals("REWARD_VIDEO"))
            showReward(activity, adsChild, loadingMsg, adListener);
    }

    /**
     * Each show helper builds a new format object per call, so this holder keeps no ad state
     * between calls.
     */
    private void showReward(Activity activity, AdsChild adsChild, String loadingMsg, AdHolderOnline.AdHolderCallback adListener) {
        new AdmobReward().showAds(activity, adsChild, loadingMsg, adListener);
    }

    private void showNative(Activity activity, LinearLayout adsContainer, AdsChild adsChild, AdHolderOnline.AdHolderCallback adListener) {
        new AdmobNative().showAds(activity, adsContainer, adsChild, adListener);
    }

    private void showInterstitial(Activity activity, AdsChild adsChild, String loadingMsg, AdHolderOnline.AdHolderCallback adListener) {
        new AdmobInterstitial().showAds(activity, adsChild, loadingMsg, adListener);
    }

    private void showBanner(Activity activity, LinearLayout adsContainer, AdsChild adsChild, AdHolderOnline.AdHolderCallback adListener) {
        new AdmobBanner().showAds(activity, adsContainer, adsChild, adListener);
    }

    private void showAdaptiveBanner(Activity activity, LinearLayout adsContainer, AdsChild adsChild, AdHolderOnline.AdHolderCallback adListener) {
        new AdmobAdaptiveBanner().showAds(activity, adsContainer, adsChild, adListener);
    }

    /**
     * Codes 0 to 3 map to fixed messages, and any other code, including negatives, yields an empty
     * string, so callers never get null. Example: 2 returns the network-connectivity message.
     */
    public static String getMessageFromAdmobErrorCode(int errorCode) {
        switch (errorCode) {
            case 3:
                return "The ad request was successful, but no ad was returned due to lack of ad inventory";
            case 2:
                return "The ad request was unsuccessful due to network connectivity";
            case 1:
                return "ad unit ID was incorrect";
            case 0:
                return "an invalid response was received from the ad server";
            default:
                return "";
        }
    }
}
