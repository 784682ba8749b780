package com.dorlator;

import android.app.Activity;

import com.dorlator.server.AdsChild;
import com.dorlator.untils.Constants;

import java.util.HashMap;
import java.util.Stack;

/**
 * Keeps the app's ad spaces: each space name maps to the stack of AdsChild entries to try for it.
 * AdHolderOffline shows them.
 */
public class AdHolderOnline {

    private Activity activity;

    public AdHolderOnline(Activity activity) {
        this.activity = activity;
    }

    public interface AdHolderCallback {
        void onAdShow(String networkShow, String adUnitShow);

        void onAdClose(String networkShow);

        void onAdFailToLoad(String error);

        default void onAdClick() {
        }

        void onAdOff();
    }

    /**
     * Replaces the registered spaces with the given map; the map itself is kept, not copied.
     */
    public void setListAd(HashMap<String, Stack<AdsChild>> listAd) {
        // Every holder and AdsController.loadAndShow read the spaces from this one static field,
        // so the new map takes effect for all of them at once.
        Constants.map = listAd;
    }
}
