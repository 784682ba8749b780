/*
 * Dispatches process lifecycle events to the two annotated AdmobAppOpenAd handlers. ON_STOP goes
 * to onAppBackgrounded and ON_RESUME goes to onResume; all other events are ignored.
 */
package com.dorlator.admob.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdmobAppOpenAd_LifecycleAdapter implements GeneratedAdapter {
    final AdmobAppOpenAd mReceiver;

    AdmobAppOpenAd_LifecycleAdapter(AdmobAppOpenAd mReceiver) {
        this.mReceiver = mReceiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean isMethodCalled, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // When isMethodCalled is set, the event counts as already handled and nothing runs. When a
        // logger is given, each handler runs only if approveCall allows it.
        if (isMethodCalled) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                mReceiver.onAppBackgrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                mReceiver.onResume();
            }
            return;
        }
    }
}
