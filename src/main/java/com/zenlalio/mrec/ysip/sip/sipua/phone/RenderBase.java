/*
 * Shares visibility, flags and a worker-thread lifecycle between renderers: subclasses supply
 * start, release and scheduleRetry, and setVisible flips the host view and calls one of them. For
 * a GLSurfaceView host the mapping is reversed, so visible true hides the view and releases, and
 * false shows it and starts. Other hosts show the view and start when visible, leaving the view
 * alone when keepViewVisible is set.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public abstract class RenderBase {

    protected boolean visible, pinView, keepViewVisible;
    protected HandlerThread handlerThread;

    /**
     * Zero-length array used only as a monitor: release waits on it and the exit message notifies
     * it.
     */
    protected byte[] lock = new byte[0];
    protected boolean pendingRetry = false, pendingSwitch = false;


    protected Handler handler;
    protected final int msgInit = 1, msgStart = 3, msgRetryRender = 4, msgExit = 5,
            msgFlush = 6, msgRetrySwitch = 7, msgRetryAll = 8, maxPending = 16;
    protected boolean frameRequested;
    protected Context context;

    private View hostView;

    protected void requestFrame() {
        frameRequested = true;
        scheduleRetry();
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;

        if (hostView instanceof GLSurfaceView) {
            hostView.setVisibility(this.visible ? View.GONE : View.VISIBLE);
            if (this.visible) {
                release();
            } else {
                start();
            }
        } else {
            if (!keepViewVisible) {
                hostView.setVisibility(visible ? View.VISIBLE : View.GONE);
                if(visible){
                    hostView.bringToFront();
                }
            }
            if (visible) {
                start();
            } else {
                release();
            }
        }
    }

    protected void setFlags(boolean keep, boolean pin) {
        keepViewVisible = keep;
        pinView = pin;
    }

    protected abstract void release();
    protected abstract void start();
    protected abstract void scheduleRetry();

    protected RenderBase(Context c, View v) {
        hostView = v;
        context = c;
    }
}
