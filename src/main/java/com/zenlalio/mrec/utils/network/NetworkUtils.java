/*
 * Reports the device's connection state through Android's connectivity and telephony services.
 * getNetworkType returns the raw type constant of the active network. getNetworkTypeName sorts the
 * connection into "disconnect", "wifi", "wap", "eg", "2g" or "unknown", calling
 * isMobileNetworkFast to split mobile links by radio technology. isNetworkAvailable builds on that
 * label.
 */
package com.zenlalio.mrec.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {
	/**
	 * 获取当前网络类型，ConnectivityManager.TYPE_MOBILE或者ConnectivityManager.TYPE_WIFI。在网络未连接情况下返回-1。
	 * 
	 * @param context
	 *            context
	 * @return 当前网络类型
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both give -1, so callers never see a null.
		NetworkInfo info=conn==null?null:conn.getActiveNetworkInfo();
		return info==null?-1:info.getType();
	}
	
	/**
     * 返回当前网络类型
     *
     * <pre>
     *         disconnect: 无网络
     *         wifi：    WIFI
     *         wap：    移动网络，设置了代理
     *         eg：     较快的移动网络
     *         2g：     较慢的移动网络
     *         unknown: 未知的网络类型
     * </pre>
     */
	public static String getNetworkTypeName(Context context) {
        // Stays "disconnect" when there is no service, no active network, a network that is not
        // connected, or an exception inside the try.
        String netType = "disconnect";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }
        try {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return netType;
            }
            if (activeNetInfo.isConnected()) {
                String typeName = activeNetInfo.getTypeName();
                // The type name is compared ignoring case against "WIFI" and "MOBILE"; any other
                // name, such as a wired link, becomes "unknown".
                if ("WIFI".equalsIgnoreCase(typeName)) {
                    netType = "wifi";
                } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                    // A non-empty default proxy host marks the mobile link "wap" before speed is
                    // checked, so a fast proxied link is still "wap".
                    if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                        netType = "wap";
                    } else {
                        boolean isMobileFast = isMobileNetworkFast(context);
                        netType = isMobileFast ? "eg" : "2g";
                    }
                } else {
                    netType = "unknown";
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return netType;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable( Context context )
    {
        String mobileState = getNetworkTypeName( context ) ;
        // "wifi", "wap", "eg" and "2g" all count as available; only "unknown" and "disconnect" do
        // not.
        return !( mobileState.equals( "unknown" ) || mobileState.equals( "disconnect" ) );
    }

    /**
     * 判断当前移动网络是否为较快的网络类型
     */
    private static boolean isMobileNetworkFast(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        // The older, slower radio types (GPRS, CDMA, EDGE, 1xRTT, iDEN) and UNKNOWN return false.
        // The EVDO, UMTS, HSPA-family, LTE and eHRPD types return true. Any type not listed here
        // falls to the default and counts as slow.
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            default:
                return false;
        }
    }
}
