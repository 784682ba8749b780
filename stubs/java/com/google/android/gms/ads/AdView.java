/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (see StandInAds): loads answer "no fill"
 * unless a test set StandInAds.fill; a filled banner shows a plain "Test ad" strip of its size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignored here, and loadAd runs without it; the SDK requires it first.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        boolean fill = StandInAds.fill;
        StandInAds.post(() -> {
            if (fill) {
                TextView text = new TextView(getContext());
                text.setText("Test ad");
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(text, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density), Gravity.CENTER));
                if (adListener != null) adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(StandInAds.ERROR_CODE_NO_FILL);
            }
        });
    }
}
