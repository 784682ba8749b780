/*
 * Loads a rewarded interstitial and shows it once every condition holds: the ad has loaded, the
 * screen is started or resumed, the caller has reported the countdown done through setDoneCount,
 * and setCancel has not cancelled it. Whichever of the load callback, an ON_RESUME seen by the
 * per-call observer, or setDoneCount comes last performs the show, and isAdShow keeps it to one
 * show per load. showAdsTimeOut adds a timer that turns a still-pending load into a time-out
 * failure, reported at once in the foreground or at the next ON_RESUME. Results, including the
 * reward, reach the caller through InterRewardCallback.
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class AdmobInterstitialReward extends DialogUntil {
    private static final String TAG = "AdmobInterstitialReward";
    private RewardedInterstitialAd rewardedInterstitialAd;
    private boolean loaded = false;
    private boolean loadFailed = false;
    private int codeFail = 0;

    private InterRewardCallback callback;
    private boolean isTimeOut = false;
    /**
     * Once showAdsTimeOut sets it, it stays true, so later plain showAds calls also get a
     * time-out, using the last timeOut given.
     */
    private boolean setTimeOut  = false;

    private boolean isStop = false;
    private int timeOut = 8000;
    private Handler handler;
    /**
     * Static, so the 500 ms throttle in showAds applies across all instances.
     */
    private static long time;
    private Lifecycle.Event mEvent;
    private Activity activity;
    private boolean isAdShow = false;
    private boolean isTimeOutForPreload = false;
    /**
     * Not reset by showAds; while true, none of the show paths shows the ad.
     */
    private boolean isCancel = false;
    /**
     * Also kept across showAds calls, so a countdown reported done earlier still counts for the
     * next load.
     */
    private boolean isDoneCountdown = false;
    private String idUseForDebug = "ID NOT SET";
    private long timeOutInMillis = 8000;

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * The show can be triggered from here when the load and resume have already happened, so the
     * countdown finishing is enough on its own. mEvent is current, since the observer stays until
     * the ad is shown; an ad already shown is not shown again.
     */
    public void setDoneCount(boolean doneCount) {
        isDoneCountdown = doneCount;
        if(loaded &&(mEvent == Lifecycle.Event.ON_RESUME || mEvent == Lifecycle.Event.ON_START) && !isTimeOut &&!isCancel && isDoneCountdown && !isAdShow) {
                rewardedInterstitialAd.show(activity, rewardItem -> {
                    if(callback!=null){
                        callback.onReward();
                    }
                });
            isAdShow = true;
        }
    }

    public void showAds(Activity activity, String id, String message, InterRewardCallback callback, final Lifecycle  lifecycle){
        // Stored before the throttle check, so a call that is ignored still replaces the activity
        // and callback used by a load already in progress.
        this.activity = activity;
        this.callback = callback;

        // Ignore calls that come in less than 500 ms after the previous one
        if ((System.currentTimeMillis() - time) < 500) {
            return;
        }
        idUseForDebug = id;
        time = System.currentTimeMillis();
        if(Constants.isDebugMode){
            android.widget.Toast.makeText(activity,"ADMOB INTERSTITIAL Reward " +"\n" + "id : "+id,Toast.LENGTH_LONG).show();
            // Debug builds load the test ad unit instead of the real one
            id="ca-app-pub-3940256099942544/5354046379";
        }

        // The loading dialog is hidden by the load callbacks, or on ON_DESTROY while the observer
        // is still registered.
        if (!message.equals("")) {
            AdDialog.getInstance().showLoadingWithMessage(activity, message);
        }

        isTimeOut =false;
        // A new request: nothing from an earlier load is shown or reported for it.
        loaded = false;
        loadFailed = false;
        isAdShow = false;
        isTimeOutForPreload = false;
        if(setTimeOut) {
            handler = new Handler();
            handler.postDelayed(() -> {
                // Example: with timeOut 6000, a load still pending after 6 s while resumed reports
                // AdConstant.textTimeOut and sets isTimeOut, which stops a late ad from being
                // shown; while paused, only isTimeOutForPreload is set and the observer reports on
                // resume.
                if(callback!=null &&!loaded &&!loadFailed &&!isTimeOut) {
                    isTimeOutForPreload = true;
                    if(mEvent == Lifecycle.Event.ON_RESUME){
                        callback.onFailed(AdConstant.textTimeOut);
                        isTimeOut = true;
                    }
                }
                if(!message.equals(""))
                    hideDialog();

            }, timeOut);
        }
        // A new observer is made per call; it removes itself once it shows the ad or reports a
        // failure, and otherwise stays and checks again on each ON_RESUME.
        LifecycleObserver lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                mEvent = event;
                if(event == Lifecycle.Event.ON_RESUME){
                    Log.d(TAG, "onStateChanged: resume");
                    if (loaded){
                        // While the countdown is not done the observer keeps waiting; setDoneCount
                        // can then show the ad without another resume.
                        if(!isTimeOut &&!isCancel && isDoneCountdown && !isAdShow) {
                            lifecycle.removeObserver(this);
                            rewardedInterstitialAd.show(activity, rewardItem -> {
                                if(callback!=null){
                                    callback.onReward();
                                }
                            });
                            isAdShow  =true;
                        }
                    } else if ((loadFailed || isTimeOutForPreload)){
                        // Not reached for an ad that loaded after a timeout in the background.
                        lifecycle.removeObserver(this);
                        if(callback!=null && !isTimeOut) {
                            callback.onFailed(loadFailed ? AdmobHolder.getMessageFromAdmobErrorCode(codeFail) : AdConstant.textTimeOut);
                        }
                    }
                }
                // Hides the loading dialog if the screen is destroyed while this observer is still
                // registered.
                if(event == Lifecycle.Event.ON_DESTROY){
                    AdDialog.getInstance().hideLoading();
                }
            }
        };
        lifecycle.addObserver(lifecycleObserver);
        RewardedInterstitialAd.load(activity, id,
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        // The loading dialog stays up for one more second after the load.
                        new Handler().postDelayed(() -> AdDialog.getInstance().hideLoading(), 1000);
                        rewardedInterstitialAd = ad;
                        loaded = true;
                        // If the screen is not visible yet, or the countdown is not done, the
                        // observer stays registered and performs the show on ON_RESUME.
                        if(mEvent == Lifecycle.Event.ON_RESUME || mEvent == Lifecycle.Event.ON_START) {
                            if(!isTimeOut &&!isCancel && isDoneCountdown) {
                                lifecycle.removeObserver(lifecycleObserver);
                                rewardedInterstitialAd.show(activity, rewardItem -> {
                                    if(callback!=null){
                                        callback.onReward();
                                    }
                                });
                                isAdShow  =true;
                            }
                        }
                        // onAdShow and onAdClose reach the caller from here; a show failure is
                        // reported through onFailed, like a load failure.
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                if(callback!=null){
                                    callback.onFailed(adError.getMessage());
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                if(callback!=null){
                                    callback.onAdShow();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                callback.onAdClose();
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        AdDialog.getInstance().hideLoading();
                        loadFailed = true;
                        codeFail = loadAdError.getCode();
                        // Failures that arrive while the screen is in the background are reported
                        // by the observer on resume, with codeFail.
                        if(mEvent == Lifecycle.Event.ON_RESUME|| mEvent == Lifecycle.Event.ON_START) {
                            lifecycle.removeObserver(lifecycleObserver);
                            // In the foreground the SDK's own error message is reported, while the
                            // observer path reports the text AdmobHolder gives for the code.
                            callback.onFailed(loadAdError.getMessage());
                        }
                    }
                });

    }
    public void showAdsTimeOut(Activity activity, String id, String message, InterRewardCallback callback, final Lifecycle  lifecycle, int timeOut){
        // Set before showAds runs its throttle check, so both take effect even if that call is
        // ignored.
        this.timeOut = timeOut;
        setTimeOut = true;
        showAds( activity,  id,  message,  callback,   lifecycle);
    }

    /**
     * True when a network named WIFI or MOBILE is connected; any exception gives false.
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
     * onReward comes from the reward listener passed to show, onAdShow and onAdClose from the
     * full-screen callback, and onFailed carries a load error, a show error or
     * AdConstant.textTimeOut.
     */
    public interface InterRewardCallback {
        void onReward();
        void onAdShow();
        void onFailed(String error);
        void onAdClose();
    }
    /**
     * Declares the same callbacks as the preload class's interface, plus onAdClick with an empty
     * default so implementers need not define it.
     */
    public interface AdHolderCallback {
        void onAdShow(String network, String adType);
        void onAdFailToLoad(String error);
        void onAdClose(String network);
        void onAdOff();
        default void onAdClick() {

        }
    }

}
