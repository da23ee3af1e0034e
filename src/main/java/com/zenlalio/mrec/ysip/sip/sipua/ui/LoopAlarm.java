package com.zenlalio.mrec.ysip.sip.sipua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.mrec.ysip.sip.sipua.SipUserAgent2;

/** The keepalive tick while registered: sends one and sets the next. */
public class LoopAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SipUserAgent2 ua = Receiver.getUserAgent(context);
        if (ua != null) {
            ua.keepAlive();
        }
        Receiver.setAlarm(Receiver.KEEPALIVE_INTERVAL, LoopAlarm.class);
    }
}
