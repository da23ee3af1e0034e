/*
 * Holds the process-wide SipUserAgent2, which getUserAgent creates lazily from the stored
 * SipLocalParam and releaseEngine drops. startEngine registers it. scheduleReRegister arms a
 * re-register alarm and a keepalive alarm, and stopEngine unregisters and cancels both. setAlarm
 * needs the static context, so getUserAgent or startEngine must run first. onReceive registers
 * again when the network is connected.
 */
package com.zenlalio.mrec.ysip.sip.sipua.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.database.SipLocalParam;
import com.zenlalio.mrec.ysip.sip.sipua.SipUserAgent2;
import com.zenlalio.mrec.ysip.stack.sip.address.SipURL;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The SIP engine: one SipUserAgent2 on a SipStack whose outbound proxy is the server of
 * SipLocalParam, the alarms that re-register (OneShotAlarm2) and keep the registration alive
 * (LoopAlarm), and, registered by RegService, a re-register when the network comes back.
 */
public class Receiver extends BroadcastReceiver {
    /** Seconds between keepalives. */
    public static final int KEEPALIVE_INTERVAL = 60;

    /**
     * Keeps the first context handed in; setAlarm uses it for the pending intents and the alarm
     * service.
     */
    public static Context context;
    private static SipUserAgent2 userAgent;

    public static synchronized SipUserAgent2 getUserAgent(Context ctx) {
        if (context == null) {
            context = ctx;
        }
        if (userAgent == null) {
            SipLocalParam param = DatabaseManager.getInstance().getParam();
            DatagramSocket probe = null;
            // If resolving or connecting fails, no agent is made and null is returned; the next
            // call tries again.
            try {
                // the local address toward the server (a UDP connect sends nothing)
                probe = new DatagramSocket();
                probe.connect(InetAddress.getByName(param.mServerIP), param.mServerPort);
                String host = probe.getLocalAddress().getHostAddress();
                probe.close();
                SipStack stack = new SipStack(host, 0, new SipURL("sip:" + param.mServerIP + ":" + param.mServerPort));
                userAgent = new SipUserAgent2(stack, param.mServerUsername, param.mServerPassword,
                        param.mServerIP + ":" + param.mServerPort);
            } catch (IOException e) {
                if (probe != null) {
                    probe.close();
                }
                Log.e("YL-Receiver", "sip engine: " + e);
            }
        }
        return userAgent;
    }

    public static void startEngine(Context ctx) {
        context = ctx;
        SipCommandSender.getInstance().setContext(ctx);
        SipUserAgent2 ua = getUserAgent(ctx);
        if (ua != null) {
            ua.register();
        }
    }

    public static synchronized void stopEngine() {
        if (userAgent != null) {
            userAgent.unregister();
        }
        // Passing 0 cancels both alarms, so no re-register or keepalive fires after the stop.
        setAlarm(0, OneShotAlarm2.class);
        setAlarm(0, LoopAlarm.class);
    }

    public static synchronized void releaseEngine() {
        if (userAgent != null) {
            userAgent.shutdown();
            userAgent = null;
        }
    }

    public static synchronized boolean isCallActive() {
        return userAgent != null && userAgent.callState != 0;
    }

    /** Registers again some seconds before the registration expires, and starts the keepalives. */
    public static void scheduleReRegister(int expires) {
        // Worked example: expires 3600 sets the alarm at 3585 s. A value of 30 or less is used as
        // is, so 20 fires at 20 s.
        setAlarm(expires > 30 ? expires - 15 : expires, OneShotAlarm2.class);
        setAlarm(KEEPALIVE_INTERVAL, LoopAlarm.class);
    }

    /** Fires the receiver cls once in seconds; 0 cancels it. */
    public static void setAlarm(int seconds, Class<?> cls) {
        // The same class gives the same request code and intent, and so the same PendingIntent.
        // Cancelling it removes the earlier alarm of that class before a new one is set.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, cls), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        if (seconds > 0) {
            // The alarm counts elapsed time since boot, including sleep, and wakes the device.
            // Multiplying by 1000L keeps the milliseconds in a long.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, sender);
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only an agent that already exists is registered again; a connectivity broadcast never
        // creates one.
        if (userAgent != null && info != null && info.isConnected()) {
            userAgent.register();
        }
    }
}
