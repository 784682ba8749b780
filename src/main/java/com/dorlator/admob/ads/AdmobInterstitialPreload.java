/*
 * Preloads one AdMob interstitial and later shows it or reports why it cannot. preLoadAds resets
 * the state flags and starts the load. showAdsTimeOut or either showAdIfLoaded overload then reads
 * loaded, loadFailed and isAdShow to decide whether to show now, report a failure, or wait. While
 * waiting, lifecycleObserver records the latest lifecycle event in mEvent. The load callbacks and
 * the observer act only when the screen is started or resumed, so a result that arrives in the
 * background is acted on at the next ON_RESUME, and a posted timeout turns a load still pending
 * into a time-out failure.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dorlator.admob.AdmobHolder;
import com.dorlator.untils.AdConstant;
import com.dorlator.untils.AdDialog;
import com.dorlator.untils.Constants;
import com.dorlator.untils.DialogUntil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialPreload extends DialogUntil {
    private static final String TAG = "AdmobInterstitialTest";
    private InterstitialAd mInterstitialAd;
    private boolean loaded = false;
    private boolean loadFailed = false;
    private int codeFail = 0;

    private AdHolderCallback callback;
    /**
     * Set only when the time-out has actually been reported to the callback; once true it blocks
     * any later show by the load callback or the observer for this load.
     */
    private boolean isTimeOut = false;
    private boolean setTimeOut  = false;

    private boolean isStop = false;
    private int timeOut = 8000;
    private Handler handler;
    /**
     * Static, so the 500 ms throttle in preLoadAds is shared by every instance of this class, not
     * kept per object.
     */
    private static long time;
    private boolean isAdShow = false;
    /**
     * Set when the time-out elapses while the load is still pending, even if the screen was not
     * resumed; the observer then reports the time-out at the next ON_RESUME.
     */
    private boolean isTimeOutForPreload = false;
    /**
     * Stays false until showAdsTimeOut asks for the ad, so a load finishing after preLoadAds alone
     * is neither shown nor reported by the listener.
     */
    private boolean callShow = false;
    private String idUseForDebug = "ID NOT SET";
    private long timeOutInMillis = 8000;
    private Lifecycle lifecycle ;
    /**
     * Latest event delivered to lifecycleObserver; null until the observer is first added, so
     * before showAdsTimeOut the listener's foreground checks fail and nothing is shown from there.
     */
    private Lifecycle.Event mEvent;

    public void preLoadAds(Activity activity, String id){
        // Ignore calls that come in less than 500 ms after the previous one
        if ((System.currentTimeMillis() - time) < 500) {
            return;
        }
        idUseForDebug = id;
        time = System.currentTimeMillis();
        if (Constants.isDebugMode) {
            android.widget.Toast.makeText(activity, "ADMOB INTERSTITIAL " + "\n" + "id : " + id, Toast.LENGTH_LONG).show();
            // Debug builds load the test ad unit instead of the real one
            id = "ca-app-pub-3940256099942544/8691691433";
        }
        // The flags are reset so results of an earlier load are not shown or reported for this
        // one; callback, lifecycle and mEvent are kept.
        callShow = false;
        loaded = false;
        loadFailed = false;
        isTimeOut = false;
        isAdShow = false;
        isTimeOutForPreload = false;

        // Built on the application context rather than on the activity passed in.
        mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
        mInterstitialAd.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                loaded = true;

                // Shows straight away only when the screen is started or resumed, showAdsTimeOut
                // has been called and no time-out was reported; otherwise a registered observer
                // shows it on the next ON_RESUME.
                if(mEvent == Lifecycle.Event.ON_RESUME || mEvent == Lifecycle.Event.ON_START) {
                    if (lifecycle != null)
                        lifecycle.removeObserver(lifecycleObserver);
                    if (!isTimeOut && callShow)
                        mInterstitialAd.show();
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                loadFailed = true;
                codeFail = errorCode;
                // Reports here only in the foreground and only after a show request; a failure
                // seen in the background is reported by the observer on resume, using codeFail.
                if(mEvent == Lifecycle.Event.ON_RESUME || mEvent == Lifecycle.Event.ON_START) {

                    if (lifecycle != null)
                        lifecycle.removeObserver(lifecycleObserver);
                    if (callback != null && callShow) {
                        callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
                    }
                }
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened: ");
                // Marks the ad as shown, so both showAdIfLoaded overloads answer onAdShowBefore
                // from now on.
                isAdShow = true;
                if (lifecycle != null)
                    lifecycle.removeObserver(lifecycleObserver);
                if (callback != null && callShow) {
                    callback.onAdShow("GOOGLE", "INTERSTITIAL");
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {

                if (lifecycle != null)
                    lifecycle.removeObserver(lifecycleObserver);
                // Reported even when callShow is false, for example after a showAdIfLoaded call,
                // as long as an earlier showAdsTimeOut stored a callback.
                if (callback != null) {
                    callback.onAdClose("GOOGLE");
                }

            }

            public void onAdLeftApplication() {
            }
        });
    }
    /**
     * Requests display of the preloaded ad. While the ad has neither loaded nor failed, it
     * registers the observer so a load finishing later, or a return to the foreground, can still
     * show it. Unlike the timeout runnable, this path expects a non-null callback.
     */
    public void showAdsTimeOut(Activity activity, String id, String message, AdHolderCallback callback, Lifecycle lifecycle, int timeOut){

        this.timeOut = timeOut;
        setTimeOut = true;
        this.callback = callback;
        callShow = true;
        this.lifecycle = lifecycle;
        // A failure already known is reported at once; the flags are left as they are, so
        // repeating the call reports it again.
        if (loadFailed) {
            callback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(codeFail));
        } else {

            if (loaded) {
                if (Constants.isDebugMode) {
                    android.widget.Toast.makeText(activity, idUseForDebug, Toast.LENGTH_LONG).show();
                }
                AdDialog.getInstance().showLoadingWithMessage(activity, "Loading ad");
                // The ad is shown one second later with the loading dialog up; isAdShow is set
                // only when the delayed show runs.
                new Handler().postDelayed(() -> {

                    AdDialog.getInstance().hideLoading();
                    isAdShow = true;
                    mInterstitialAd.show();

                }, 1000);

            } else {

                // Registering while the screen is resumed makes the lifecycle deliver the catch-up
                // events at once, leaving mEvent at ON_RESUME.
                lifecycle.addObserver(lifecycleObserver);
                handler = new Handler();

                handler.postDelayed(() -> {

                    // Example: with timeOut 5000 and the load still pending after 5 s while
                    // resumed, AdConstant.textTimeOut is reported now; if the screen is paused
                    // instead, only isTimeOutForPreload is set and the observer reports it on
                    // resume.
                    if (callback != null && !loaded && !loadFailed && !isTimeOut) {
                        isTimeOutForPreload = true;
                        if (mEvent == Lifecycle.Event.ON_RESUME) {
                            callback.onAdFailToLoad(AdConstant.textTimeOut);
                            isTimeOut = true;
                        }
                        Log.d(TAG, "showAds: timeOut1");
                    }

                    // message must not be null, since equals is called on it.
                    if (!message.equals(""))
                        hideDialog();

                }, this.timeOut);

            }

        }

    }
    /**
     * Kept as a field so the listener callbacks can remove the same instance that showAdsTimeOut
     * registered.
     */
    LifecycleObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            mEvent = event;
            if (event == Lifecycle.Event.ON_RESUME) {

                if (loaded){
                    if (lifecycle != null)
                        lifecycle.removeObserver(this);

                    if (!isTimeOut) {
                        mInterstitialAd.show();
                        isAdShow = true;
                    }
                } else if ((loadFailed||isTimeOutForPreload)){
                    // Not reached for a load that came after a timeout in the background: that ad
                    // is shown above, not also reported as failed. A time out is reported as one.
                    if (lifecycle != null)
                        lifecycle.removeObserver(this);
                    if (callback != null && !isTimeOut) {
                        callback.onAdFailToLoad(loadFailed ? AdmobHolder.getMessageFromAdmobErrorCode(codeFail) : AdConstant.textTimeOut);
                    }

                }
            }
        }
    };

    /**
     * True when any network whose type name is WIFI or MOBILE is connected; any exception,
     * including a missing connectivity service, gives false.
     */
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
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
    /**
     * Answers at once with one of four outcomes: shown before, failed before, shown now with
     * onAdShow right after the show call, or not loaded yet.
     */
    public void showAdIfLoaded(AdPreLoadCallback callback){
        if (loaded && isAdShow) {
            callback.onAdShowBefore();
        }else if (loadFailed) {
            callback.onAdLoadFailBefore();
        } else {
            if (!isAdShow) {
                if (loaded) {
                    isAdShow = true;
                    mInterstitialAd.show();
                    callback.onAdShow();
                }else {
                    callback.onAdNotLoaded();
                }
            }else {
                callback.onAdNotLoaded();
            }
        }
    }

    /**
     * Same decision as the overload above, but the show runs one second later behind a loading
     * dialog and onAdShow follows 200 ms after it.
     */
    public void showAdIfLoaded(Activity activity, AdPreLoadCallback callback){
        if (loaded && isAdShow) {
            callback.onAdShowBefore();
        }else if (loadFailed) {
            callback.onAdLoadFailBefore();
        } else {
            if (!isAdShow) {
                if (loaded) {
                    if (Constants.isDebugMode) {
                        android.widget.Toast.makeText(activity, idUseForDebug, Toast.LENGTH_LONG).show();
                    }
                    AdDialog.getInstance().showLoadingWithMessage(activity, "Loading ad");
                    // Set before the delay, so a second call meanwhile does not show it again.
                    isAdShow = true;
                    new Handler().postDelayed(() -> {

                        AdDialog.getInstance().hideLoading();
                        mInterstitialAd.show();
                        new Handler().postDelayed(callback::onAdShow, 200);
                    }, 1000);

                }else {
                    callback.onAdNotLoaded();
                }
            }else {
                callback.onAdNotLoaded();
            }
        }
    }

    /**
     * The listener calls onAdShow with "GOOGLE" and "INTERSTITIAL" and onAdClose with "GOOGLE";
     * onAdFailToLoad gets a message text, and onAdOff is not called in this class.
     */
    public interface AdHolderCallback {
        void onAdShow(String network, String adType);
        void onAdFailToLoad(String error);
        void onAdClose(String network);
        void onAdOff();
    }

    /**
     * One method per outcome of showAdIfLoaded.
     */
    public interface AdPreLoadCallback{
        void onAdShow();
        void onAdNotLoaded();
        void onAdLoadFailBefore();
        void onAdShowBefore();
    }
}
