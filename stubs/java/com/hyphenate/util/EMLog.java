// Stand-in for com.hyphenate.util.EMLog of the Hyphenate chat SDK (not served by any registry):
// the SDK's debug log, written to Android's log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
