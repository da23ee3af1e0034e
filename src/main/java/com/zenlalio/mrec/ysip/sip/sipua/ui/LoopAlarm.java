package com.zenlalio.mrec.ysip.sip.sipua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The keepalive tick while registered: sends one and sets the next. */
public class LoopAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Receiver.getUserAgent(context).keepAlive();
        Receiver.setAlarm(Receiver.KEEPALIVE_INTERVAL, LoopAlarm.class);
    }
}
