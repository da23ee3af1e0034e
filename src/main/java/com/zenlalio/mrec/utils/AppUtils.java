/*
 * Static lookups of the app's version name and of the device brand, model and Android release
 * string, read from the package manager and Build.
 */
package com.zenlalio.mrec.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用和手机信息
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returned when the package manager cannot find this app's own package.
            return "";
        }
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }
}
