/*
 * Loads and shows one app-open ad, driven by process lifecycle events and a timeout. The
 * constructor registers the instance as a process lifecycle observer. showAds starts the timeout
 * and calls showAdIfAvailable, which shows a stored ad or starts a load through fetchAd, and each
 * ON_RESUME retries that same path. Load, show and timeout results reach the caller through
 * AdHolderCallback, guarded by shared flags so that at most one failure is reported, and only
 * while the process is started or resumed. Once a failure is reported or the ad is dismissed, the
 * observer is removed, so later resumes no longer act on this instance.
 */
package com.dorlator.admob.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorlator.untils.Constants;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdmobAppOpenAd implements LifecycleObserver {
    private static final String TAG = "AppOpenManager";
    /**
     * Loaded in place of the caller's id whenever Constants.isDebugMode is set.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private AppOpenAd appOpenAd = null;
    /**
     * Set once the ad is shown and never cleared, so showAdIfAvailable never shows a second ad
     * from this instance.
     */
    private boolean isShowingAd = false;
    /**
     * Set when the timeout runs. After that, a load that completes is stored but not shown from
     * the load callback, and a load failure is not reported.
     */
    private boolean isTimeOut = false;
    private FullScreenContentCallback fullScreenContentCallback;
    private Handler handler;
    private String id = "";
    /**
     * Set by a successful load, so the timeout then reports nothing.
     */
    private boolean isAdLoaded = false;
    private boolean isAdLoadFail = false;
    /**
     * True once a failure has been reported. Every failure path checks it and sets it, so the
     * caller hears of failure at most once, and a load that arrives afterward is not shown from
     * the load callback.
     */
    private boolean isAdCallbacked = false;
    private boolean isAdDismissed = false;
    private Activity activity;
    /**
     * Delay before the timeout runs, counted from the first showAds call.
     */
    private long timeoutInMillis;
    private AdHolderCallback callback;

    /**
     * The activity is kept for showing the ad and for debug toasts, while loads use its
     * application context.
     */
    public AdmobAppOpenAd(Activity activity, String id, long timeoutInMillis, AdHolderCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.timeoutInMillis = timeoutInMillis;
        this.id = id;
        // Registering here means onResume can fire and try to show before showAds is called; the
        // observer is removed on failure, timeout and dismissal.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Shows the stored ad unless one is already showing, and otherwise starts a load whose success
     * calls back into this method. The load-then-show path is therefore fetchAd, then onAdLoaded,
     * then here again.
     */
    private void showAdIfAvailable() {
        Log.d(TAG, "showAdIfAvailable: " + isShowingAd + " - " + isAdAvailable());

        if (!isShowingAd && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");

            // A new content callback is built for each show, and it reports show, dismissal and
            // show failure to the caller.
            fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(TAG, "onAdDismissedFullScreenContent: called" + ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name());
                            isAdDismissed = true;
                            // This request is over: later resumes must not fetch or show again.
                            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AdmobAppOpenAd.this);
                            // Close is reported only while the process is started or resumed and
                            // no failure was reported. Otherwise the stored ad is kept and the
                            // caller gets no close.
                            if (checkCanShowAd()) {
                                if (!isAdCallbacked) {
                                    appOpenAd = null;
                                    callback.onAdClose();
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            isAdLoadFail = true;
                            if (checkCanShowAd()) {
                                if (!isAdCallbacked) {
                                    Log.d(TAG, "onAdFailedToShowFullScreenContent: callback");
                                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(AdmobAppOpenAd.this);
                                    isAdCallbacked = true;
                                    callback.onAdFailToLoad(adError.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(TAG, "onAdShowedFullScreenContent: called");
                            // Marking the ad as showing stops onResume, which may fire while the
                            // ad is on screen, from showing it again. That call falls through to
                            // fetchAd, which returns at once because the ad is still stored.
                            isShowingAd = true;
                            callback.onAdShow();
                            if (Constants.isDebugMode)
                                Toast.makeText(activity, "Open Ads: " + id, Toast.LENGTH_LONG).show();
                        }
                    };
            appOpenAd.show(activity, fullScreenContentCallback);
        } else {
            Log.d(TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * Does nothing while an ad is stored. Otherwise it starts an asynchronous load whose result
     * arrives in loadCallback.
     */
    private void fetchAd() {
        if (isAdAvailable()) {
            Log.d(TAG, "fetchAd: AdAvailabel");
            return;
        }
        Log.d(TAG, "fetchAd: Fetching ad");
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d(TAG, "onAppOpenAdLoaded: called" + ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name());
                        isAdLoaded = true;
                        appOpenAd = ad;
                        // A load that finishes after the timeout or after a reported failure stays
                        // in appOpenAd without being shown here. A later resume can still show it
                        // while the observer remains registered.
                        if (!isTimeOut) {
                            if (!isAdCallbacked) showAdIfAvailable();
                        }
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isAdLoadFail = true;
                        Log.d(TAG, "onAppOpenAdFailedToLoad: called");
                        // Handle the error.
                        if (!isTimeOut) {
                            if (checkCanShowAd()) {
                                if (!isAdCallbacked) {
                                    Log.d(TAG, "onAppOpenAdFailedToLoad: callback");
                                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(AdmobAppOpenAd.this);
                                    isAdCallbacked = true;
                                    callback.onAdFailToLoad(loadAdError.getMessage());
                                }
                            }
                        }
                    }
                };
        AdRequest request = getAdRequest();
        // Both branches request portrait orientation and use the application context, and they
        // differ only in the unit id passed.
        if (Constants.isDebugMode)
            AppOpenAd.load(
                    activity.getApplicationContext(), AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        else
            AppOpenAd.load(
                    activity.getApplicationContext(), id, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Call this after construction. The timeout is armed only on the first call, because
     * startTimeOut does nothing once handler exists.
     */
    public void showAds() {
        startTimeOut();
        showAdIfAvailable();
    }

    /**
     * Only logs; backgrounding cancels neither a pending load nor the timeout.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d(TAG, "onAppBackgrounded: called");
    }

    /**
     * Every process resume reruns the show-or-load path until the observer is removed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d(TAG, "onResume: isAdCallbacked" + isAdCallbacked);
        Log.d(TAG, "onResume: isTimeOut" + isTimeOut);
        Log.d(TAG, "onResume: isAdLoaded" + isAdLoaded);
        showAdIfAvailable();
    }

    /**
     * new Handler() binds to the calling thread's looper, so showAds must run on a thread that has
     * one, such as the main thread.
     */
    private void startTimeOut() {
        Log.d(TAG, "startTimeOut: called");
        if (handler == null) {
            Log.d(TAG, "startTimeOut: handler null");
            handler = new Handler();
            handler.postDelayed(() -> {
                isTimeOut = true;
                // Timeout reports failure only if nothing has loaded yet, no failure was reported
                // already and the process is in the foreground.
                if (!isAdLoaded && !isAdCallbacked) {
                    if (checkCanShowAd()) {
                        Log.d(TAG, "startTimeOut: Timeout callback");
                        ProcessLifecycleOwner.get().getLifecycle().removeObserver(AdmobAppOpenAd.this);
                        isAdCallbacked = true;
                        callback.onAdFailToLoad("Time out");
                    }
                }
                Log.d(TAG, "startTimeOut: Timed out");
            }, timeoutInMillis);
        }
    }

    /**
     * Compares state names, and is true only for STARTED and RESUMED. Results that arrive while
     * the process is merely created are therefore not reported.
     */
    private boolean checkCanShowAd() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name().equals(Lifecycle.State.RESUMED.name()) ||
                ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name().equals(Lifecycle.State.STARTED.name());
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Results for the caller: a failure message (the literal "Time out" on timeout), the show and
     * the close.
     */
    public interface AdHolderCallback {
        void onAdFailToLoad(String message);

        void onAdShow();

        void onAdClose();
    }
}
