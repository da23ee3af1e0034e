/*
 * Forwards the telephony call-state callbacks to the registered listeners. One instance exists per
 * process. The first getInstance call builds it and registers its PhoneStateListener, using the
 * application context.
 */
package com.zenlalio.mrec;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's own call state and passes each change to the listeners: 0 idle, 1 ringing,
 * 2 off-hook (TelephonyManager.CALL_STATE_*), with the number when there is one.
 */
public class StateMonitor {

    public interface Listener {
        void onStateChanged(int state, String str);
    }

    private static StateMonitor instance;
    /**
     * Copy-on-write, so the telephony callback can iterate the list while other threads add or
     * remove listeners, without any locking.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private StateMonitor(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                for (Listener listener : listeners) {
                    listener.onStateChanged(state, phoneNumber);
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static synchronized StateMonitor getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so an Activity passed in is not held by the
            // long-lived singleton.
            instance = new StateMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice is ignored, so it is told of each change only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
