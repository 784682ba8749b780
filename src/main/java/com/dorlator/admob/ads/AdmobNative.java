/*
 * Loads one native ad into a layout the container already holds, for an AdHolderOnline callback;
 * no view is created here. showAds first finds the UnifiedNativeAdView with findNativeAdView. It
 * then builds an AdLoader whose native-ad handler fills the assets through bindAd and reports the
 * ad shown, while its AdListener passes failures and clicks on.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlator.AdHolderOnline;
import com.dorlator.R;
import com.dorlator.admob.AdmobHolder;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads a native ad into the ad layout the container already holds (a layout built on
 * UnifiedNativeAdViewNew, with the asset views ad_headline, ad_body, ad_app_icon and
 * ad_call_to_action) and reports it shown once its assets are bound.
 */
public class AdmobNative {

    public void showAds(Activity activity, LinearLayout adsContainer, AdsChild adsChild, AdHolderOnline.AdHolderCallback callback) {
        // A null container and a container without a UnifiedNativeAdView end in the same failure,
        // before any request is made.
        UnifiedNativeAdView nativeAdView = adsContainer == null ? null : findNativeAdView(adsContainer);
        if (nativeAdView == null) {
            callback.onAdFailToLoad("no native ad layout in the container");
            return;
        }
        String id;
        // Debug mode toasts the registered id but loads the fixed test unit.
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB NATIVE \nid : " + adsChild.getAdsID(), Toast.LENGTH_LONG).show();
            id = "ca-app-pub-3940256099942544/2247696110";
        } else {
            id = adsChild.getAdsID();
        }

        AdLoader adLoader = new AdLoader.Builder(activity, id)
                .forUnifiedNativeAd(nativeAd -> {
                    // bindAd runs before onAdShow, so the caller hears "shown" only after the
                    // assets are in their views.
                    bindAd(adsContainer, nativeAdView, nativeAd);
                    callback.onAdShow("GOOGLE", "NATIVE");
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The numeric error code is turned into text by AdmobHolder before it
                        // reaches the callback.
                        callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
                    }

                    @Override
                    public void onAdClicked() {
                        callback.onAdClick();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * An asset view the layout does not have is skipped.
     */
    private void bindAd(View adLayout, UnifiedNativeAdView nativeAdView, UnifiedNativeAd nativeAd) {
        // Asset views are looked up from the container, not from nativeAdView, so they may sit
        // anywhere in the container's tree.
        TextView headline = adLayout.findViewById(R.id.ad_headline);
        TextView body = adLayout.findViewById(R.id.ad_body);
        ImageView icon = adLayout.findViewById(R.id.ad_app_icon);
        TextView callToAction = adLayout.findViewById(R.id.ad_call_to_action);

        if (headline != null) headline.setText(nativeAd.getHeadline());
        if (body != null) body.setText(nativeAd.getBody());
        if (icon != null && nativeAd.getIcon() != null) icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        if (callToAction != null) {
            callToAction.setText(nativeAd.getCallToAction());
            // Only the call-to-action view is registered with nativeAdView. Headline, body and
            // icon just receive text or an image.
            nativeAdView.setCallToActionView(callToAction);
        }
        // setNativeAd comes last, after the call-to-action view has been registered.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * UnifiedNativeAdViewNew keeps its UnifiedNativeAdView as a child, so the search goes down the
     * whole tree.
     */
    private UnifiedNativeAdView findNativeAdView(View view) {
        // Depth-first search in child order that returns the first match. The view passed in can
        // itself be the match.
        if (view instanceof UnifiedNativeAdView) {
            return (UnifiedNativeAdView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                UnifiedNativeAdView found = findNativeAdView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
