/*
 * FrameLayout that, in every constructor, adds a UnifiedNativeAdView as its child. The context,
 * attribute set and default style it receives are passed on to that inner view. The frame itself
 * is the outer container, and the native ad view sits inside it.
 */
package com.dorlator.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class UnifiedNativeAdViewNew extends FrameLayout {
    public UnifiedNativeAdViewNew(Context context) {
        super(context);
        addView(new UnifiedNativeAdView(context));
    }

    /**
     * The same attributes reach both the frame and the inner ad view, so XML layout attributes
     * apply to each.
     */
    public UnifiedNativeAdViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new UnifiedNativeAdView(context,attrs));
    }

    public UnifiedNativeAdViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new UnifiedNativeAdView(context,attrs,defStyleAttr));
    }
}
