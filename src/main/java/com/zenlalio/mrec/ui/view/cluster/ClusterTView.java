/*
 * A TextureView that hands one cluster video call to a ClusterVideoView created in its
 * constructor; that handler also receives this view's SurfaceTexture callbacks. Frames, call start
 * and stop, video sizing, progress display and muting all pass straight through to the handler.
 */
package com.zenlalio.mrec.ui.view.cluster;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.widget.ProgressBar;

import com.zenlalio.mrec.comm.service.cluster.ClusterVideoView;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

public class ClusterTView extends TextureView {
    private ClusterVideoView callHandler;

    public ClusterTView(Context context) {
        this(context, null);
    }

    public ClusterTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every instance has its handler registered as the
     * surface listener.
     */
    public ClusterTView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        callHandler = new ClusterVideoView(this);
        setSurfaceTextureListener(callHandler);
    }

    /**
     * Returns the handler's decode result for one frame; key and frameLen pass through unchanged.
     */
    public boolean pushFrame(byte[] data, boolean key, int frameLen) {
        return callHandler.decodeFrame(data, key, frameLen);
    }

    public void stop()
    {
        callHandler.onIdle();
    }

    public void startCall(UserBean userBean) {
        callHandler.onInCall(userBean);
    }


    /**
     * The handler's raw call state: ViewTexture4 treats 0 as an idle tile and values above 2 as an
     * active call.
     */
    public int getCallState()
    {
        return callHandler.state;
    }

    /**
     * Gives this view the caller's id and tells the handler which wrapper and id it belongs to.
     */
    public void setMyId(ViewTextureWrapper parent, final int myId) {
        setId(myId);
        callHandler.setTextureWrapper(parent, myId);
    }

    public void setLoadProgress(ProgressBar progress) {
        callHandler.setProgressBar(progress);
    }

    public void setVideoSize(int w, int h) {
        callHandler.scheduleAdjust(w,h);
    }

    public boolean isConnected() {
        return callHandler.isPlaying();
    }

    /**
     * Sets the handler muted whenever the view is not visible in aggregate, for example when an
     * ancestor is hidden, and unmuted when it shows again.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        Log.e(callHandler.getTag(),"Aggregated:" + isVisible);
        callHandler.setMuted(!isVisible);
    }



    public void release() {
        this.callHandler.resetTexture();
    }
}
