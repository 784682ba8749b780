/*
 * Preloads an interstitial so it can be shown later on demand. loadAds throttles calls, requires a
 * connected Wi-Fi or mobile network and then a passing internet check, and only then creates and
 * loads a new InterstitialAd into the shared field. actionShowAd later shows that ad if it is
 * loaded, behind a short loading dialog, or tells the caller at once that it can continue. The
 * callback field is shared, so the one passed to the latest actionShowAd also receives load
 * failures from loadAds.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.dorlator.untils.AdDialog;
import com.dorlator.untils.CheckInternetConnection;
import com.dorlator.untils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterPreLoad {
    /**
     * Replaced on every passing internet check, so a second loadAds discards an ad loaded earlier.
     */
    private InterstitialAd mInterstitialAd;
    private PreloadAdCallback callback;
    /**
     * Elapsed-realtime stamp of the last accepted loadAds call; the initial 0 lets the first call
     * through.
     */
    private long mLastClickTime = 0;

    /**
     * If an ad is loaded, a dialog shows for 1000 ms, then the ad is shown, and onAdShow fires 500
     * ms after that, about 1.5 s after the call. Otherwise onCanShowAd fires synchronously.
     */
    public void actionShowAd(Activity activity, PreloadAdCallback callback) {
        this.callback = callback;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            AdDialog.getInstance().showLoadingWithMessage(activity, "Loading ad");
            new Handler().postDelayed(() -> {
                AdDialog.getInstance().hideLoading();
                mInterstitialAd.show();

                new Handler().postDelayed(() -> {
                    if (this.callback != null) this.callback.onAdShow();
                }, 500);
            }, 1000);
        } else {
            if (this.callback != null) this.callback.onCanShowAd();
        }
    }

    /**
     * Accepts a call only if at least 2000 ms have passed since the last accepted one, and records
     * the new time; a rejected call leaves the stamp unchanged. Example: after a call accepted at
     * 10000 ms, a call at 11500 is rejected and one at 12000 passes.
     */
    boolean canTouch() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void loadAds(Activity activity, String adId) {
        // Throttling runs before the null check, so even a call with a null activity uses up the 2
        // s window.
        if (!canTouch())
            return;

        String id = adId;

        if (activity == null)
            return;

        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB INTERSTITIAL \nid : " + adId, Toast.LENGTH_LONG).show();
            id = "ca-app-pub-3940256099942544/8691691433";
        }

        // With no Wi-Fi or mobile network connected, nothing loads and no callback fires.
        if (haveNetworkConnection(activity)) {
            String finalId = id;
            new CheckInternetConnection().runToCheckInternet(activity, new CheckInternetConnection.InternetCallback() {
                @Override
                public void onInternetAvailable() {
                    mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
                    mInterstitialAd.setAdUnitId(finalId);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        // A load failure goes out as onCanShowAd to whatever callback the last
                        // actionShowAd stored, or is dropped if none has been set yet.
                        public void onAdFailedToLoad(int errorCode) {
                            if (callback != null) callback.onCanShowAd();
                        }

                        @Override
                        public void onAdOpened() {
                            if (Constants.isDebugMode) {
                                String msg = "ADMOB INTERSTITIAL \nid : " + adId;
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                        }

                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                }

                @Override
                public void onInternetDisconnected(String msg) {
                }
            });
        }
    }

    /**
     * Returns true if any network whose type name is WIFI or MOBILE, compared case-insensitively,
     * is connected. Any exception while querying yields false.
     */
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
        } catch (Exception e) {
            System.err.println(e.toString());
            return false;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    public interface PreloadAdCallback {
        void onCanShowAd();
        void onAdShow();
    }
}
