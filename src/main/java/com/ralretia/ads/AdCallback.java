package com.ralretia.ads;

/**
 * Answers to one AdsController.loadAndShow request.
 */
public interface AdCallback {
    /**
     * Sent at most once per request; onAdClose follows when the ad closes.
     */
    void onAdShow(String network, String adtype);

    void onAdFailToLoad(String messageError);

    /**
     * No ad for this user (premium), or the ad library's word that an interstitial has loaded.
     */
    void onAdOff();

    default void onAdClick() {
    }

    void onAdClose(String adType);
}
