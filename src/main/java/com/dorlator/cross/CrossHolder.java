/*
 * Shows one in-house "cross" ad, promoting another app, inside a given view. The ad list is JSON
 * taken from AdsChild.getAdsID(), which Gson parses into a ListAdHouseModel. Apps already
 * installed on the device are filtered out, and InHouseNative renders one of the remaining
 * entries. The outcome reaches the callback as onAdShow("CROSS", "NATIVE") or as onAdFailToLoad.
 */
package com.dorlator.cross;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.dorlator.AdHolderOnline;
import com.dorlator.cross.model.AdHouse;
import com.dorlator.cross.model.InHouseNative;
import com.dorlator.cross.model.ListAdHouseModel;
import com.dorlator.server.AdsChild;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CrossHolder {


    public void controlAds(Activity context, View view, AdsChild adsChild, final AdHolderOnline.AdHolderCallback callback){
        // A null view returns silently, so the callback gets neither success nor failure.
        if(view == null ){
            return;
        }

        ListAdHouseModel adHouseModel = null;
        String adHouseData = adsChild.getAdsID();
        try{
            // A malformed string is caught below as JsonSyntaxException. A null or empty string
            // makes Gson return null, which is reported as a failure like an empty list.
            adHouseModel = new Gson().fromJson(adHouseData, ListAdHouseModel.class);

            // A null model gives a null list, which falls into the failure branch below, just like
            // an empty list.
            List<AdHouse> adHouses = adHouseModel == null ? null : getAppNotInstalled(adHouseModel.getAdHouse(), context);

            if (adHouses != null && adHouses.size() > 0) {
                InHouseNative inHouseNative = new InHouseNative(context);

                // The view must be a ViewGroup; a ClassCastException here is not caught by the
                // JsonSyntaxException handler.
                inHouseNative.inflateSingleAd((ViewGroup) view, adHouses, adsChild, new InHouseNative.CallbackCross() {
                    @Override
                    public void success() {
                        if(callback != null) {
                            callback.onAdShow("CROSS", "NATIVE");
                        }
                    }

                    @Override
                    public void failed() {
                        if(callback != null) {
                            callback.onAdFailToLoad("show cross failed 1");
                        }
                    }
                });

            } else {
                if (callback != null) {
                    callback.onAdFailToLoad("show cross failed");
                }
            }

        }catch (JsonSyntaxException syntaxException){
            if (callback != null) {
                callback.onAdFailToLoad("show cross failed");
            }
        }

    }


    /**
     * Keeps the entries whose package is not installed, in their original order, and skips null
     * entries. For example, [A (installed), null, B (not installed)] yields [B]. A null input
     * gives null rather than an empty list.
     */
    private List<AdHouse> getAppNotInstalled(List<AdHouse> listAdHouse, Context context) {
        if (listAdHouse == null) {
            return null;
        } else {
            List<AdHouse> notInstalled = new ArrayList<>();
            for (int i = 0, len = listAdHouse.size(); i < len; i++) {
                AdHouse adHouse = listAdHouse.get(i);
                if (adHouse != null && !appInstalledOrNot(adHouse.getPackage(), context)) {
                    notInstalled.add(adHouse);
                }
            }
            return notInstalled;
        }
    }

    /**
     * A null or empty package name, or a null context, counts as "not installed", so such entries
     * are kept and may still be shown.
     */
    private boolean appInstalledOrNot(String packageName, Context context) {
        if (packageName != null && packageName.length() != 0 && context != null) {

            PackageManager packageManager = context.getPackageManager();
            boolean app_installed = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means it is installed.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;

        } else {
            return false;
        }
    }
}
