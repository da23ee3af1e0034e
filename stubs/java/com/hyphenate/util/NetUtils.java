// Stand-in for com.hyphenate.util.NetUtils of the Hyphenate chat SDK (not served by any registry):
// whether the device has a network, from Android's connectivity service.
package com.hyphenate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasDataConnection(Context context) {
        return hasNetwork(context);
    }
}
