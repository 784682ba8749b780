/*
 * Lazily created singleton; runOnUI posts the handler's onWork to a new Handler bound to the
 * calling thread's Looper, so that thread needs one, and skips a null handler.
 */
package com.dorlator.untils;

import android.os.Handler;

public class AdThread {
    private static AdThread instance;

    public interface IHandler {
        void onWork();
    }

    public static AdThread getInstance() {
        if (instance == null) {
            instance = new AdThread();
        }
        return instance;
    }

    private AdThread() {
    }

    void runOnUI(IHandler handler) {
        final Handler mHandler = new Handler();
        mHandler.post(() -> {
                if (handler != null) {
                    handler.onWork();
                }
        });
    }


}
