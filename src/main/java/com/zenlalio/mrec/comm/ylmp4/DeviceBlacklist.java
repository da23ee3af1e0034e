/*
 * Decides whether BaseEncoder marks a video encoder as blacklisted, so the worker encodes
 * frameBuffer or watermarkBuffer directly with no separate output array. Models and manufacturers
 * are matched exactly and case-sensitively against Build fields; a stored mColorMode of 2 also
 * counts.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.os.Build;

import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.utils.log.LogHelper;

public class DeviceBlacklist {

    public static final String[] MODEL_BLACKLIST = new String[]{
            "HUAWEI CRR-UL00",
            "m2 note",
            "BLN-AL10",
            "M2004J7AC",

    };
    /**
     * Empty, so the manufacturer loop never returns true.
     */
    public static final String[] MANUFACTURER_BLACKLIST = new String[]{
    };

    public static boolean isBlacklisted() {

        for (String blackItem : MODEL_BLACKLIST) {
            if (Build.MODEL.equals(blackItem)) {
                LogHelper.logError(blackItem + " in blacklist!");
                return true;
            }
        }

        for (String blackItem : MANUFACTURER_BLACKLIST) {
            if (Build.MANUFACTURER.equals(blackItem)) {
                LogHelper.logError(blackItem + " in blacklist1!");
                return true;
            }
        }

        if (ParamStore.getInstance().getParam().mColorMode==2)
            return true;

        return false;
    }

}
