/*
 * Logs the headset status carried by each broadcast it receives. The integer extras "state" and
 * "microphone" become booleans, where any non-zero value means true and a missing extra means
 * false. Both flags go into one formatted message, which is sent to EMLog as a debug entry and to
 * LogHelper.logError.
 */
package com.zenlalio.mrec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.util.EMLog;
import com.zenlalio.mrec.utils.log.LogHelper;

public class HeadsetReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean plugged = false;

        if (intent.hasExtra("state"))
        {
            int state = intent.getIntExtra("state", 0);

            plugged = (state != 0);
        }

        String name = intent.getStringExtra("name");

        boolean hasMicroPhone = false;

        int micro = intent.getIntExtra("microphone", 0);

        if (micro != 0)
            hasMicroPhone = true;

        String stateStr = String.format("耳机插入: %b, 有麦克风: %b", plugged, hasMicroPhone);

        EMLog.d("HeadsetReceiver", stateStr);

        LogHelper.logError(stateStr);
    }
}
