// Stand-in for the Immersive status-bar helper (com.hacknife.immersive, not served by any
// registry): sets the activity's layout and colours its status and navigation bars.
package com.hacknife.immersive;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class Immersive {

    /** Sets layoutRes as the activity's content and colours both bars from colour resources. */
    public static void setContentView(Activity activity, int layoutRes, int statusColorRes, int navigationColorRes,
                                      boolean statusEmbed, boolean navigationEmbed) {
        activity.setContentView(layoutRes);
        setStatusBarColor(activity, statusColorRes);
        setNavigationBarColor(activity, navigationColorRes);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
