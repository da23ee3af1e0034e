/*
 * Static wrappers around j: init registers the application and sets the default placement to
 * bottom gravity with a vertical offset of 150, and the show methods display a resource or a
 * string.
 */
package com.zenlalio.mrec.ui.view;

import android.app.Application;
import android.view.Gravity;

import com.a.a.j;

public class ToastHelper {
    public static void init(Application mContext) {
        j.a(mContext, new com.a.a.a.b(mContext));
        showToastAt(Gravity.BOTTOM, 0, 150);
    }

    public static void showToastAt(int gravity, int offsetX, int offsetY) {
        j.a(gravity, offsetX, offsetY);
    }

    public static void showToastRes(int resid) {
        j.a(resid);
    }

    /**
     * Placement is reset on each call, so the bottom and top variants can alternate without
     * leaking position into each other.
     */
    public static void showToastBottom(String msg) {
        j.cancel();
        showToastAt(Gravity.BOTTOM, 0, 150);
        j.a(msg);
    }

    public static void showToastTop(String msg) {
        j.cancel();
        showToastAt(Gravity.TOP, 0, 150);
        j.a(msg);
    }


}
