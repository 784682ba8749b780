package com.dorlator.admob.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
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
 * Puts an anchored adaptive banner, as wide as the screen, into the container and reports it shown
 * once it has loaded.
 */
public class AdmobAdaptiveBanner {

    public void showAds(Activity activity, LinearLayout adsContainer, AdsChild adsChild, AdHolderOnline.AdHolderCallback callback) {
        if (adsContainer == null) {
            callback.onAdFailToLoad("no container for the banner");
            return;
        }
        String id;
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB BANNER ADAPTIVE \nid : " + adsChild.getAdsID(), Toast.LENGTH_LONG).show();
            id = "ca-app-pub-3940256099942544/9214589741";
        } else {
            id = adsChild.getAdsID();
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);

        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp));
        adView.setAdUnitId(id);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdShow("GOOGLE", "BANNER_ADAPTIVE");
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
        adsContainer.removeAllViews();
        adsContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
