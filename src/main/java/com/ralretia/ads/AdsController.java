package com.ralretia.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;

import com.dorlator.AdHolderOffline;
import com.dorlator.server.AdsChild;
import com.dorlator.untils.AdConstant;
import com.dorlator.untils.Constants;
import com.google.android.gms.ads.MobileAds;

import java.util.Stack;

/**
 * The app's one entry to the ad library: loadAndShow shows the ads registered for a space
 * (AdHolderOnline.setListAd) through AdHolderOffline, and ends every request for its caller.
 *
 * init must run once when the app starts (MainActivity.onCreate): it keeps the started activity,
 * which requests with no view to take theirs from (interstitials) need.
 */
public class AdsController {

    public static AdsController instance = new AdsController();

    /**
     * Passed on to the ad library (AdHolderOffline.setDebugMode): toasts and test ad units.
     */
    public boolean debugMode = false;

    /**
     * Main-looper handler, so the timeout and the empty-stack failure both run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private Activity currentActivity;

    public static AdsController getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        currentActivity = activity;
        // Runs on every init call; only the lifecycle registration below is guarded.
        MobileAds.initialize(activity);
        Application app = activity.getApplication();
        // Same application as before: its callbacks are already registered, and registering again
        // would track every activity twice.
        if (app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Started as well as resumed, so an activity that is visible but paused still
                // counts.
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Cleared only if the stopping activity is the current one: when A starts B, B
                // starts before A stops, and B stays current.
                if (currentActivity == activity) currentActivity = null;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    public boolean isPremium() {
        // Read on every request, so a change in premium state applies from the next loadAndShow.
        return ralretia.tech.speedtest.util.Constants.INSTANCE.getPREMIUM();
    }

    /**
     * Shows the ad of spaceName. With a container, adView (the app's native ad layout) is placed in
     * it, hidden until an ad is shown in it. The callback hears once that the request ended:
     * onAdShow then onAdClose, or onAdFailToLoad (also for an unknown space, no fill, or timeOut
     * milliseconds without an ad shown), or onAdOff for a premium user, who sees no ad.
     * Every caller passes false for the second argument; it is not read, nor is lifecycle: the
     * activity comes from the container, else from the started activity that init keeps.
     */
    public void loadAndShow(String spaceName, boolean unused, String loadingText, ViewGroup container, View adView,
                            Lifecycle lifecycle, Long timeOut, AdCallback callback) {
        // Checked first: a premium user gets onAdOff even for an unknown space or when there is no
        // activity.
        if (isPremium()) {
            callback.onAdOff();
            return;
        }
        // The container's context may wrap the activity; activityOf unwraps it. Without one, the
        // activity kept by init and the lifecycle callbacks is used.
        Activity activity = container != null ? activityOf(container.getContext()) : null;
        if (activity == null) {
            activity = currentActivity;
        }
        // No map registered yet counts the same as a space with no entries.
        Stack<AdsChild> registered = Constants.map == null ? null : Constants.map.get(spaceName);
        // NO_ACTIVITY is reported before an unknown space is.
        if (activity == null) {
            callback.onAdFailToLoad("NO_ACTIVITY");
            return;
        }
        if (registered == null || registered.empty()) {
            callback.onAdFailToLoad("NO_AD_FOR_SPACE " + spaceName);
            return;
        }
        Request request = new Request(callback, adView);

        LinearLayout adContainer = null;
        if (container != null) {
            // The library gets a new vertical layout of its own; the container's old views are
            // removed, so it holds only that layout.
            adContainer = new LinearLayout(activity);
            adContainer.setOrientation(LinearLayout.VERTICAL);
            if (adView != null) {
                // Hidden until Request.onAdShow, so the layout stays out of sight if the request
                // fails.
                adView.setVisibility(View.GONE);
                adContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            container.removeAllViews();
            container.addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Null is taken as empty; the timeout hides the dialog only for a non-empty text.
        String alertLoading = loadingText == null ? "" : loadingText;
        AdHolderOffline adHolder = new AdHolderOffline(activity);
        adHolder.setDebugMode(debugMode);
        if (timeOut != null) {
            // With timeOut 8000 the request fails 8 s after this call unless an ad has shown
            // first; onAdShow stops the timer.
            request.timeOutTask = () -> {
                if (!alertLoading.equals("")) adHolder.hideDialog();
                request.onAdFailToLoad(AdConstant.textTimeOut);
            };
            // Counted from here, before the library starts loading.
            handler.postDelayed(request.timeOutTask, timeOut);
        }
        // A copy, since AdHolderOffline pops the entries it tries.
        RequestStack ads = new RequestStack(request);
        // addAll keeps the order, so the entry on top of the registered stack is also on top here.
        ads.addAll(registered);
        // The library answers to request, not to callback, so late or repeated answers are
        // filtered out.
        adHolder.showAds(ads, adContainer, alertLoading, request);
    }

    private static Activity activityOf(Context context) {
        // Follows base contexts until an Activity or a context that is no wrapper; an application
        // context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * One request: passes the library's answers on to the caller until the request has ended, and
     * none after.
     */
    private class Request implements AdHolderOffline.AdHolderCallback {
        final AdCallback callback;
        final View adView;
        Runnable timeOutTask;
        boolean shown = false;
        boolean done = false;

        Request(AdCallback callback, View adView) {
            this.callback = callback;
            this.adView = adView;
        }

        private void stopTimeOut() {
            if (timeOutTask != null) handler.removeCallbacks(timeOutTask);
        }

        @Override
        public void onAdShow(String networkShow, String adUnitShow) {
            // Only the first show counts; after that only close, click and off pass.
            if (done || shown) return;
            shown = true;
            stopTimeOut();
            if (adView != null) adView.setVisibility(View.VISIBLE);
            callback.onAdShow(networkShow, adUnitShow);
        }

        @Override
        public void onAdClose(String networkShow) {
            // Close ends the request even without a show before it.
            if (done) return;
            done = true;
            stopTimeOut();
            callback.onAdClose(networkShow);
        }

        @Override
        public void onAdFailToLoad(String error) {
            // A failure after a show is dropped: a shown ad ends with onAdClose instead.
            if (done || shown) return;
            done = true;
            stopTimeOut();
            callback.onAdFailToLoad(error);
        }

        @Override
        public void onAdClick() {
            if (done) return;
            callback.onAdClick();
        }

        @Override
        public void onAdOff() {
            // Off does not end the request, since per AdCallback it can also mean an interstitial
            // has loaded.
            if (done) return;
            callback.onAdOff();
        }
    }

    /**
     * The entries of one request. AdHolderOffline asks empty() before each try and, outside debug
     * mode, tells nobody when none is left; here that ends the request as a failure.
     */
    private class RequestStack extends Stack<AdsChild> {
        final Request request;

        RequestStack(Request request) {
            this.request = request;
        }

        @Override
        public synchronized boolean empty() {
            boolean empty = super.empty();
            if (empty) {
                // Posted, not called, since empty() is asked in the middle of the library's loop.
                // empty() can be asked again, but once the request is done, or if an ad has shown,
                // the failure is dropped.
                handler.post(() -> request.onAdFailToLoad("NOTHING_TO_SHOW"));
            }
            return empty;
        }
    }
}
