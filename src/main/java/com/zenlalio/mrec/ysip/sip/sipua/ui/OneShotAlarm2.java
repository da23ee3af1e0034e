package com.zenlalio.mrec.ysip.sip.sipua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.mrec.ysip.sip.sipua.SipUserAgent2;

/** Fires when the registration is about to expire: registers again. */
public class OneShotAlarm2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SipUserAgent2 ua = Receiver.getUserAgent(context);
        if (ua != null) {
            ua.expire();
        }
    }
}
