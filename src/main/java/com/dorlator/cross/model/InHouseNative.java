/*
 * Renders one in-house app ad into a parent ViewGroup and makes it open that app's store page when
 * tapped. inflateSingleAd inflates layout_adinhouse_native, puts its layout_ad_inhouse view into
 * the parent and applies the optional colours from AdsChild. It then calls loadData with a random
 * index. loadData fills in the images (through Glide), the name and the title, sets the click
 * handlers, and reports success or failure through CallbackCross. The instance keeps the list, the
 * views and the callback in fields, so inflateSingleAd must run before loadData.
 */
package com.dorlator.cross.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlator.R;
import com.dorlator.server.AdsChild;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Random;

public class InHouseNative {

    private View adView;

    private CallbackCross callbackCross;
    private ImageView img_ad_preview;
    private ImageView img_ad_icon;
    private Button btnDown;
    private TextView txtName, txt_ad_description;
    private Context context;
    private List<AdHouse> adHouseList;
    /**
     * Advanced by loadData only when initPosition is false; inflateSingleAd always passes true, so
     * these calls leave it at 0.
     */
    private int position = 0;
    private LinearLayout layoutAdInHouse;

    public InHouseNative(Context context) {
        this.context = context;
    }

    public void inflateSingleAd(ViewGroup viewGroup, List<AdHouse> adHouseList, AdsChild adsChild, CallbackCross callbackCross) {
        this.adHouseList = adHouseList;
        this.callbackCross = callbackCross;
        // Inflated with attachToRoot false; the parent only supplies layout params, and
        // layoutAdInHouse is attached explicitly below.
        this.adView = LayoutInflater.from(context).inflate(R.layout.layout_adinhouse_native, viewGroup,
                false);

        layoutAdInHouse = adView.findViewById(R.id.layout_ad_inhouse);

        // A null parent returns before any callback fires, so the caller hears neither success nor
        // failure.
        if (viewGroup == null) {
            return;
        }

        // Clears earlier content so the parent holds only this ad.
        viewGroup.removeAllViews();

        viewGroup.addView(layoutAdInHouse);

        img_ad_preview = adView.findViewById(R.id.img_ad_preview);
        img_ad_icon = adView.findViewById(R.id.img_ad_icon);
        txtName = adView.findViewById(R.id.txt_ad_appname);
        txt_ad_description = adView.findViewById(R.id.txt_ad_description);
        btnDown = adView.findViewById(R.id.btn_down);

        if (adsChild != null) {
            try {
                if (adsChild.getCtaColor() != null) {
                    // The colour values are stored without '#', which is prepended here.
                    // Color.parseColor throws IllegalArgumentException on an empty or malformed
                    // value, which keeps the layout's own colours (caught below).
                    btnDown.setBackgroundColor(Color.parseColor("#" + adsChild.getCtaColor()));
                }
                // The shape is drawn only when both colours are non-null; an empty value then
                // falls back to white.
                if (adsChild.getBorderColor() != null && adsChild.getBackgroundColor() != null) {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);

                    String borderColor = "#ffffff";
                    String background = "#ffffff";

                    if (adsChild.getBackgroundColor() != null && !adsChild.getBackgroundColor().equals("")) {
                        background = "#" + adsChild.getBackgroundColor();
                    }
                    if (adsChild.getBorderColor() != null && !adsChild.getBorderColor().equals("")) {
                        borderColor = "#" + adsChild.getBorderColor();
                    }

                    shape.setColor(Color.parseColor(background));
                    // The stroke is 2 and the corner radius 15, both in pixels because
                    // GradientDrawable takes raw pixel values.
                    shape.setStroke(2, Color.parseColor(borderColor));
                    shape.setCornerRadius(15);
                    adView.setBackground(shape);
                }
            } catch (IllegalArgumentException malformedColour) {
                // a malformed colour keeps the layout's own colours
            }
        }

        // nextInt(size) gives an index in [0, size); an empty list makes nextInt throw, so callers
        // must pass a non-empty list, as CrossHolder does.
        loadData(new Random().nextInt(adHouseList.size()),true);
    }

    private void loadData(final int pos, boolean initPosition) {
        // An out-of-range index or missing state reports failure instead of throwing.
        if (context == null || adHouseList == null || !(pos < adHouseList.size())) {
            if (callbackCross != null) {
                callbackCross.failed();
            }
            return;
        }
        final AdHouse adHouse = adHouseList.get(pos);

        // Success is reported before Glide finishes loading, since the image loads run
        // asynchronously.
        callbackCross.success();

        if (img_ad_preview != null) {
            Glide.with(context)
                    .load(adHouse.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_ad_preview);
        }

        if (img_ad_icon != null) {
            // A failed load or a null icon URL shows R.drawable.ic; the preview image has no such
            // fallback.
            Glide.with(context)
                    .load(adHouse.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic)
                    .fallback(R.drawable.ic)
                    .into(img_ad_icon);
        }


        if (txtName != null) {
            txtName.setText(adHouse.getName());
        }

        if (txt_ad_description != null) {
            txt_ad_description.setText(adHouse.getTitle());
        }

        if (layoutAdInHouse != null) {
            // A tap tries the Play Store app through a market URI first; if no activity handles
            // it, ActivityNotFoundException sends the user to the web store page instead.
            layoutAdInHouse.setOnClickListener(v -> {
                final String appPackageName = adHouse.getPackage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    if (context != null) {
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException anfe) {
                    if (context != null) {
                        openBrowser(context, BASE_GOOGLE_PLAY + appPackageName);
                    }
                }

            });
        }

        if (btnDown != null) {
            // Same store-opening behaviour as the layout click, attached to the download button.
            btnDown.setOnClickListener(v -> {
                final String appPackageName = adHouse.getPackage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    if (context != null) {
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException anfe) {
                    if (context != null) {
                        openBrowser(context, BASE_GOOGLE_PLAY + appPackageName);
                    }
                }

            });
        }

        // Rotates position with wrap-around: with 3 entries, position 2 becomes 3 and then resets
        // to 0.
        if (adHouseList != null && adHouseList.size() > 0 && !initPosition) {
            position++;
            if (position >= adHouseList.size()) {
                position = 0;
            }
        }

    }


    private final String BASE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

    private void openBrowser(Context context, String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "https://" + url;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * success is called once for each loadData call that passes its guard, and failed when the
     * guard rejects it.
     */
    public interface CallbackCross {
        void success();

        void failed();
    }

    private static final String TAG = "dsk1";
}
