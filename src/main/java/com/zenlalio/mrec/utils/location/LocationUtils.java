/*
 * Checks whether any location provider on the device is switched on, and opens the system location
 * settings screen.
 */
package com.zenlalio.mrec.utils.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {
    /**
     * True when at least one of the GPS or network providers is enabled.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPS || isNetwork) {
            return true;
        } else {
            return false;
        }
    }

    public static void openLocationSettings(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The context must be an Activity or this cast throws ClassCastException. The result
        // arrives in that activity's onActivityResult with requestCode.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
    }
}
