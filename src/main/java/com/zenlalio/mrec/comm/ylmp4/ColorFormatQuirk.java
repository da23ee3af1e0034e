/*
 * Decides whether the video encoder uses COLOR_FormatYUV420SemiPlanar instead of the flexible YUV
 * format. It returns true when Build.MODEL exactly matches an entry in MODEL_BLACKLIST or the
 * stored mColorMode parameter is 1.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.os.Build;

import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.utils.log.LogHelper;

public class ColorFormatQuirk {
    public static final String[] MODEL_BLACKLIST = new String[]{
            "SM-N9009",
            "DRA-AL00",
            "L573D",
            "L553",
    };

    public static boolean isBlacklisted() {

        for (String blackItem : MODEL_BLACKLIST) {
            if (Build.MODEL.equals(blackItem)) {
                LogHelper.logError(blackItem + " in blacklist!");
                return true;
            }
        }

        if (ParamStore.getInstance().getParam().mColorMode==1)
            return true;

        return false;
    }

}
