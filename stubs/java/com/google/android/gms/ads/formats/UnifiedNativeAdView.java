/*
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAdView (see com.google.android.gms.ads.StandInAds):
 * the view a native ad is shown in; a tap on its call-to-action view is reported as a click.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View callToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    /**
     * Only taps on the call-to-action view are reported, and no impression is reported, unlike the
     * SDK.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> {
                if (nativeAd.adListener != null) nativeAd.adListener.onAdClicked();
            });
        }
    }
}
