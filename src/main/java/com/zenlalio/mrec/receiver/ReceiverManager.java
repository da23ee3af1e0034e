/*
 * Registers one HeadsetReceiver for headset plug broadcasts the first time register is called;
 * later calls do nothing. The receiver is registered on the application context, so it stays
 * registered after the passed activity is gone.
 */
package com.zenlalio.mrec.receiver;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the app's HeadsetReceiver for headset plug changes, once.
 */
public class ReceiverManager
{
    private static ReceiverManager instance;

    private HeadsetReceiver headsetReceiver;

    public static synchronized ReceiverManager getInstance()
    {
        if (instance == null)
            instance = new ReceiverManager();

        return instance;
    }

    public void register(Activity activity)
    {
        if (headsetReceiver == null)
        {
            headsetReceiver = new HeadsetReceiver();
            activity.getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }
}
