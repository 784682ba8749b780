/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (see StandInAds for what the stand-in does).
 * initialize keeps the app's started activity, on which InterstitialAd.show() (which gets no
 * activity) presents its dialog.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class MobileAds {
    private static Application application;
    static Activity currentActivity;

    /**
     * Unlike the SDK, this sets nothing up; it only tracks the started activity, from an Activity
     * context, then from callbacks registered once per Application.
     */
    public static void initialize(Context context) {
        if (context instanceof Activity) currentActivity = (Activity) context;
        Application app = (Application) context.getApplicationContext();
        if (app == application) return;
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
}
