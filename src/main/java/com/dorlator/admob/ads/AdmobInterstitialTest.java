/*
 * Loads an AdMob interstitial and shows it once it has loaded and the host lifecycle is in the
 * foreground, reporting results through AdHolderCallback. showAds creates the ad, then registers a
 * lifecycle observer and an AdListener that race to the show: whichever sees the ad loaded while
 * mEvent says the host is visible shows it and removes the observer. The flags loaded, loadFailed,
 * isTimeOut, isTimeOutForPreload and isAdShow carry state between the listener, the observer and
 * the optional timeout runnable that the showAdsTimeOut overloads switch on. showAdIfLoaded lets a
 * caller later show an ad that loaded but was not yet shown.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dorlator.admob.AdmobHolder;
import com.dorlator.untils.AdConstant;
import com.dorlator.untils.AdDialog;
import com.dorlator.untils.Constants;
import com.dorlator.untils.DialogUntil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialTest extends DialogUntil {
    /**
     * Last event recorded by the observer; null until it sees its first event, and read by the
     * listener and the timeout to decide whether to act now or leave it to the next ON_RESUME.
     */
    private Lifecycle.Event mEvent;

    private InterstitialAd mInterstitialAd;

    private Handler handler;

    private boolean loaded = false;
    private boolean loadFailed = false;
    private int codeFail = 0;
    /**
     * Once true, neither the listener nor the observer calls show(), so an ad that loads after the
     * caller was told of a timeout stays hidden.
     */
    private boolean isTimeOut = false;
    /**
     * Static, so the 500 ms guard in showAds spans every instance of this class.
     */
    private static long time = 0;
    /**
     * Set only by the showAdsTimeOut overloads and never cleared here, so later showAds calls on
     * the same instance also schedule the timeout.
     */
    private boolean setTimeOut = false;
    private boolean isStop = false;
    /**
     * Delay in milliseconds before the timeout runnable runs.
     */
    private int timeOut = 8000;
    private final static String TAG = "AdmobInterstitialTest";
    private boolean isAdShow = false;
    /**
     * Set when the timeout fires before any load result, even in the background; the observer
     * reports it as a timeout on the next ON_RESUME.
     */
    private boolean isTimeOutForPreload = false;
    /**
     * The caller's own id, kept even in debug mode so showAdIfLoaded can show it in a toast.
     */
    private String idUseForDebug = "ID NOT SET";
    private long timeOutInMillis = 8000;

    public void showAds(Activity activity, String adUnitId_live, String textLoading,
                        AdHolderCallback adFinishCallback, Lifecycle lifecycle) {
        // Calls within 500 ms of the last accepted one return with no callback at all, e.g. last
        // at 10000 ms and this at 10300 ms gives 300 < 500.
        if (System.currentTimeMillis() - time < 500) {
            return;
        }
        String adUnitId = adUnitId_live;
        idUseForDebug = adUnitId_live;
        time = System.currentTimeMillis();
        // In debug mode the caller's id is shown in a toast and a fixed ad unit id is requested
        // instead.
        if (Constants.isDebugMode) {
            Toast.makeText(activity, "ADMOB INTERSTITIAL " + "\n" + "id : " + adUnitId_live, Toast.LENGTH_LONG).show();
            adUnitId = "ca-app-pub-3940256099942544/8691691433";
        }
        // An empty textLoading skips the loading dialog; the timeout runnable repeats this check
        // before hiding it.
        if (!textLoading.equals("")) {
            AdDialog.getInstance().showLoadingWithMessage(activity, textLoading);
        }

        isTimeOut = false;// luon luon dat isTimeOut lá false để admob được hiện;
        if (setTimeOut) {

            // The no-argument Handler binds to the calling thread's Looper, so showAds has to run
            // on a thread that has one.
            handler = new Handler();
            handler.postDelayed(() -> {
                Log.d(TAG, "showAds: timeOut");
                // Does nothing if a load result already arrived. Example with timeOut 8000: the ad
                // has not loaded at 8000 ms and the host is resumed, so the caller gets the
                // timeout message and isTimeOut turns true; when the ad then loads at 9000 ms, it
                // is not shown.
                if (adFinishCallback != null && !loaded && !loadFailed) {
                    if (!isTimeOut) {
                        isTimeOutForPreload = true;
                        if (mEvent == Lifecycle.Event.ON_RESUME) {
                            adFinishCallback.onAdFailToLoad(AdConstant.textTimeOut);
                            isTimeOut = true;
                        }
                        Log.d(TAG, "showAds: timeOut1");
                    }
                }

                if (!textLoading.equals("")) {
                    hideDialog();
                }
            }, timeOut);

            // là set true thì time out mới hoạt động


        }

        // With no activity nothing is loaded and the failure is reported with the text "null".
        if (activity != null && activity.getApplicationContext() != null) {
            mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
            mInterstitialAd.setAdUnitId(adUnitId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            Log.d(TAG, "showAds: ");


            LifecycleEventObserver lifecycleEventObserver = new LifecycleEventObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    mEvent = event;
                    if (event == Lifecycle.Event.ON_START) Log.d(TAG, "onStateChanged: start");
                    if (event == Lifecycle.Event.ON_RESUME) {
                        Log.d(TAG, "onStateChanged: resume");
                        // loaded is checked before the failure flags, so an ad that loaded in the
                        // background after a pending timeout is still shown, as long as isTimeOut
                        // stayed false.
                        if (loaded) {
                            lifecycle.removeObserver(this);
                            if (!isTimeOut) {
                                mInterstitialAd.show();
                                isAdShow = true;
                            }
                        } else if (loadFailed || isTimeOutForPreload) {
                            // Reports a failure that happened in the background, or a pending
                            // timeout, unless the ad loaded meanwhile and was shown above.
                            Log.d(TAG, "onStateChanged: Faild");
                            lifecycle.removeObserver(this);
                            if (adFinishCallback != null && !isTimeOut) {
                                // The message comes from the error code when loading failed,
                                // otherwise it is the timeout text.
                                adFinishCallback.onAdFailToLoad(loadFailed ? AdmobHolder.getMessageFromAdmobErrorCode(codeFail) : AdConstant.textTimeOut);
                            }
                        }
                    }
                    if (event == Lifecycle.Event.ON_PAUSE) Log.d(TAG, "onStateChanged: pause");
                    if (event == Lifecycle.Event.ON_STOP) Log.d(TAG, "onStateChanged: stop");
                    // On destroy only the dialog is hidden; the observer is not removed here.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        AdDialog.getInstance().hideLoading();
                    }

                }
            };
            // addObserver replays events up to the owner's current state at once, so for a resumed
            // owner mEvent is already ON_RESUME before loadAd's result can arrive.
            lifecycle.addObserver(lifecycleEventObserver);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded: ");
                    // The loading dialog stays up for 1000 ms after the load while the ad is being
                    // shown.
                    new Handler().postDelayed(() -> {
                        AdDialog.getInstance().hideLoading();
                    }, 1000);
                    loaded = true;
                    // ON_START counts as visible here, while the observer only acts on ON_RESUME;
                    // in any other state the observer shows the ad on the next resume.
                    if (mEvent == Lifecycle.Event.ON_RESUME || mEvent == Lifecycle.Event.ON_START) {
                        lifecycle.removeObserver(lifecycleEventObserver);
                        if (!isTimeOut) {
                            mInterstitialAd.show();
                            isAdShow = true;
                        }
                    }
                }

                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad: ");
                    AdDialog.getInstance().hideLoading();
                    loadFailed = true;
                    codeFail = errorCode;
                    Log.d(TAG, "onAdFailedToLoad: ");
                    // In the background the failure is only recorded in loadFailed and codeFail;
                    // the observer reports it on the next ON_RESUME.
                    if (mEvent == Lifecycle.Event.ON_RESUME || mEvent == Lifecycle.Event.ON_START) {
                        lifecycle.removeObserver(lifecycleEventObserver);
                        adFinishCallback.onAdFailToLoad(AdmobHolder.getMessageFromAdmobErrorCode(errorCode));
                    }

                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened: ");
                    adFinishCallback.onAdShow("GOOGLE", "INTERSTITIAL");
                    // Removing the observer here keeps a later ON_RESUME from acting on this ad
                    // again.
                    lifecycle.removeObserver(lifecycleEventObserver);
                }

                @Override
                public void onAdClicked() {
                    adFinishCallback.onAdClick();
                    Log.d(TAG, "onAdClicked: ");
                    Log.d(TAG, "onAdClicked: ");
                }

                public void onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication: ");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed: ");
                    adFinishCallback.onAdClose("GOOGLE");
                    lifecycle.removeObserver(lifecycleEventObserver);
                }
            });
        } else {
            if (adFinishCallback != null) {
                adFinishCallback.onAdFailToLoad("null");
            }
        }

    }

    public void showAdsTimeOut(Activity activity, String adUnitId_live, String textLoading,
                               AdHolderCallback adFinishCallback, Lifecycle lifecycle) {
        // Uses AdConstant.time_out as the delay.
        showAdsTimeOut(activity, adUnitId_live, textLoading, adFinishCallback, lifecycle, AdConstant.time_out);

    }

    public void showAdsTimeOut(Activity activity, String adUnitId_live, String textLoading,
                               AdHolderCallback adFinishCallback, Lifecycle lifecycle, int timeOut) {
        // Stores the delay and switches the timeout on before delegating, since showAds reads
        // both.
        this.timeOut = timeOut;
        setTimeOut = true;
        showAds(activity, adUnitId_live, textLoading, adFinishCallback, lifecycle);
    }

    public void showAdsTimeOut2(Activity activity, String adUnitId_live, String textLoading,
                                AdHolderCallback adFinishCallback, Lifecycle lifecycle, int timeOut) {
        // Performs the same steps as the six-argument showAdsTimeOut.
        this.timeOut = timeOut;
        setTimeOut = true;
        showAds(activity, adUnitId_live, textLoading, adFinishCallback, lifecycle);
    }

    /**
     * True if any network whose type name is WIFI or MOBILE reports connected; a network of
     * another type alone gives false, and any exception gives false.
     */
    private boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected())
                    haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
                    haveConnectedMobile = true;
            }
        } catch (Exception e) {
            System.err.println(e.toString());
            return false;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Gives exactly one outcome: already shown leads to onAdShowBefore, a recorded failure to
     * onAdLoadFailBefore, loaded but unshown to an immediate show and onAdShow, and anything else,
     * such as still loading or only timed out, to onAdNotLoaded.
     */
    public void showAdIfLoaded(AdPreLoadCallback callback) {
        if (loaded && isAdShow) {
            callback.onAdShowBefore();
            return;
        } else if (loadFailed) {
            callback.onAdLoadFailBefore();
        } else if (!isAdShow && loaded) {

            isAdShow = true;
            mInterstitialAd.show();
            callback.onAdShow();

        } else {
            callback.onAdNotLoaded();
        }
    }

    /**
     * Same outcomes as the other overload, but the show is delayed behind a "Loading ad" dialog
     * and a debug toast of the caller's id.
     */
    public void showAdIfLoaded(Activity activity, AdPreLoadCallback callback) {
        if (loaded && isAdShow) {
            callback.onAdShowBefore();
            return;
        } else if (loadFailed) {
            callback.onAdLoadFailBefore();
        } else if (!isAdShow && loaded) {
            if (Constants.isDebugMode) {
                Toast.makeText(activity, idUseForDebug, Toast.LENGTH_LONG).show();
            }
            AdDialog.getInstance().showLoadingWithMessage(activity, "Loading ad");
            // isAdShow is set before the 1000 ms delay, so a second call meanwhile reports
            // onAdShowBefore instead of scheduling a second show.
            isAdShow = true;
            // Timing from the call: the dialog is hidden and show() called at 1000 ms, and
            // onAdShow follows at 1200 ms.
            new Handler().postDelayed(() -> {
                AdDialog.getInstance().hideLoading();
                mInterstitialAd.show();
                new Handler().postDelayed(() -> callback.onAdShow(), 200);

            }, 1000);


        } else {
            callback.onAdNotLoaded();
        }
    }


    /**
     * Callback for showAds; onAdClick has an empty default, so implementers may skip it.
     */
    public interface AdHolderCallback {

        void onAdShow(String adNetwork, String adId);

        void onAdClose(String adNetwork);

        void onAdFailToLoad(String msg);

        void onAdOff();

        default void onAdClick() {

        }
    }

    /**
     * Outcomes of showAdIfLoaded; each call of it invokes exactly one of these methods.
     */
    public interface AdPreLoadCallback {

        void onAdShow();

        void onAdShowBefore();

        void onAdNotLoaded();


        void onAdLoadFailBefore();

    }


}
