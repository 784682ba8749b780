package com.dorlator.admob.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

/**
 * Puts an anchored adaptive banner, as wide as the screen, into the container and reports it shown
 * once it has loaded.
 */
public class AdmobAdaptiveBanner extends AdmobBanner {

    /**
     * Shown in the debug toast and sent to onAdShow as the ad unit once the banner loads.
     */
    @Override
    protected String type() {
        return "BANNER_ADAPTIVE";
    }

    @Override
    protected String testUnitId() {
        return "ca-app-pub-3940256099942544/9214589741";
    }

    @Override
    protected AdSize adSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels to dp, truncated: 1080 px at density 2.625 gives 411 dp, the width the adaptive
        // size is worked out for.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
    }
}
