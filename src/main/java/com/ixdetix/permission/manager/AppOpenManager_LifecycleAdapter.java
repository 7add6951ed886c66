/*
 * Routes lifecycle events to an AppOpenManager: callMethods forwards only a specific ON_START
 * event to its onStart, and skips it when a given MethodCallsLogger does not approve the call.
 */
package com.ixdetix.permission.manager;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Catch-all event dispatches are ignored.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onStart", 1))) {
                this.mReceiver.onStart();
            }
        }
    }
}
