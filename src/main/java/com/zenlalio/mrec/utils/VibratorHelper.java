/*
 * Vibrates with the given on/off pattern through the system Vibrator, fetched from the application
 * instance so callers need no Context.
 */
package com.zenlalio.mrec.utils;

import android.content.Context;
import android.os.Vibrator;

import com.zenlalio.mrec.MrecApp;

/**
 * 振动提示
 */
public class VibratorHelper {

    /**
     * @param repeat 重复开始的下标, -1 不重复
     */
    public static void vibrate(long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) MrecApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }
}
