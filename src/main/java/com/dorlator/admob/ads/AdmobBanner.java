/*
 * Runs one banner request for an AdHolderOnline callback. showAds builds an AdView, swaps it into
 * the container, then loads it, and the listener passes loads, failures and clicks on to the
 * callback. Subclasses change only type(), testUnitId() and adSize(), which showAds reads for the
 * reported unit name, the debug unit and the size.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlator.AdHolderOnline;
import com.dorlator.admob.AdmobHolder;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a standard 320x50 banner into the container and reports it shown once it has loaded.
 */
public class AdmobBanner {

    public void showAds(Activity activity, LinearLayout adsContainer, AdsChild adsChild, AdHolderOnline.AdHolderCallback callback) {
        // With no container the failure is reported at once and no AdView is made.
        if (adsContainer == null) {
            callback.onAdFailToLoad("no container for the banner");
            return;
        }
        String id;
        // In debug mode the toast names the registered id, but the request loads testUnitId()
        // instead.
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB " + type() + " \nid : " + adsChild.getAdsID(), Toast.LENGTH_LONG).show();
            id = testUnitId();
        } else {
            id = adsChild.getAdsID();
        }

        AdView adView = new AdView(activity);
        adView.setAdSize(adSize(activity));
        adView.setAdUnitId(id);
        // The listener is set before loadAd, so no load or failure event can come before it is in
        // place.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only a load counts as shown. The network is always "GOOGLE", and the unit name
                // comes from type(), for example "BANNER_ADAPTIVE" in the adaptive subclass.
                callback.onAdShow("GOOGLE", type());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
            }

            @Override
            public void onAdClicked() {
                callback.onAdClick();
            }
        });
        // Clears whatever the container held, so only this banner is left in it.
        adsContainer.removeAllViews();
        adsContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    protected String type() {
        return "BANNER";
    }

    protected String testUnitId() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    protected AdSize adSize(Activity activity) {
        return AdSize.BANNER;
    }
}
