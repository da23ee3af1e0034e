/*
 * TextureView that hands all its surface texture events to a RemoteSurfaceListener created in the
 * constructor, and that listener decodes the remote stream onto this view. setInfo and release
 * both forward to the same listener, so this class holds no stream state of its own.
 */
package com.zenlalio.mrec.ui.main.call;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class YRemoteSurface extends TextureView implements TextureView.SurfaceTextureListener {

    private RemoteSurfaceListener listener;

    public YRemoteSurface(Context context) {
        this(context, null);
    }

    public YRemoteSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YRemoteSurface(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public YRemoteSurface(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The listener receives this view so it can use the view's id when opening the decoder.
        listener = new RemoteSurfaceListener(this);
        setSurfaceTextureListener(listener);
    }

    /**
     * Passes the call's device type on to the listener.
     */
    public void setInfo(YCallInfo info) {
        listener.updateDeviceType(info);
    }

    /**
     * Only closes the decoder; the texture itself is still released through the listener's
     * onSurfaceTextureDestroyed.
     */
    public void release() {
        listener.stopStream();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
