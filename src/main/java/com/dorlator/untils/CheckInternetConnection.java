/*
 * Checks once for a connected network and hands the answer to an InternetCallback.
 * runToCheckInternet reads the active network on the calling thread, then posts
 * onInternetAvailable, or onInternetDisconnected with AdConstant.textNoInternet, to the main
 * looper.
 */
package com.dorlator.untils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the system whether a network is connected and answers on the main looper, after the caller
 * has returned.
 */
public class CheckInternetConnection {

    public void runToCheckInternet(Activity activity, InternetCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                callback.onInternetAvailable();
            } else {
                callback.onInternetDisconnected(AdConstant.textNoInternet);
            }
        });
    }

    public interface InternetCallback {
        void onInternetAvailable();

        void onInternetDisconnected(String message);
    }
}
