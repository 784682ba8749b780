/*
 * Stand-in for the Google Mobile Ads SDK's AdLoader for native ads (see StandInAds): loads answer
 * "no fill" unless a test set StandInAds.fill; with a fill the listener gets a test UnifiedNativeAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, this makes no request: the result rests only on StandInAds.fill as read at
     * this call, so changing fill later leaves a started load alone.
     */
    public void loadAd(AdRequest adRequest) {
        boolean fill = StandInAds.fill;
        StandInAds.post(() -> {
            if (fill) {
                if (nativeAdListener != null) nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(StandInAds.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener, adListener);
        }
    }
}
