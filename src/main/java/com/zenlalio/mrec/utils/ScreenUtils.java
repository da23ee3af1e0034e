/*
 * Reads the screen size from the display metrics and converts dp to pixels. adjustForScreen
 * rewrites the activity's metrics in place, so dp values resolved afterwards scale to the 360dp
 * design width.
 */
package com.zenlalio.mrec.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和单位换算
 */
public class ScreenUtils {

    // 设计稿宽度 (dp)
    private static final float DESIGN_WIDTH_DP = 360f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds: 10dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按设计稿宽度调整界面密度, 使 360dp 占满屏幕宽度
     */
    public static void adjustForScreen(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = dm.widthPixels / DESIGN_WIDTH_DP;
        // Must run before density is overwritten, so that scaledDensity moves by the same ratio
        // and the user's font scale is kept.
        dm.scaledDensity = dm.scaledDensity * density / dm.density;
        dm.density = density;
        dm.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
    }
}
