// Stand-in for the toast helper com.a.a.j of the toast library behind com.a.a (its real name is
// unknown and no registry serves it): shows one toast at a time at the placement last set, from
// any thread.
package com.a.a;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.a.a.a.b;

public class j {
    private static Application application;
    private static int gravity, xOffset, yOffset;
    private static Toast toast;

    /** init: keeps the application for later toasts. */
    public static void a(Application app, b style) {
        application = app;
    }

    /** setGravity: the placement of the toasts shown from now on. */
    public static void a(int gravity, int xOffset, int yOffset) {
        j.gravity = gravity;
        j.xOffset = xOffset;
        j.yOffset = yOffset;
    }

    /** show(int): shows a string resource. */
    public static void a(int resId) {
        a(application.getString(resId));
    }

    /** show(CharSequence): replaces any toast on screen by this text. */
    public static void a(final CharSequence text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancel();
                toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            }
        });
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
