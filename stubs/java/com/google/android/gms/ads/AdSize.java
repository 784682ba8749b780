/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (see StandInAds): a width and height in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height fixed here; the SDK computes it.
        return new AdSize(width, 50);
    }
}
