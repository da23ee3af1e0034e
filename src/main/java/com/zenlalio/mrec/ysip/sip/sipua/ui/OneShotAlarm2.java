package com.zenlalio.mrec.ysip.sip.sipua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Fires when the registration is about to expire: registers again. */
public class OneShotAlarm2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Receiver.getUserAgent(context).expire();
    }
}
