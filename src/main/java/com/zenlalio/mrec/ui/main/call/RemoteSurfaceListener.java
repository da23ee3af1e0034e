/*
 * Decodes a remote video stream onto a TextureView's surface. When the surface becomes available,
 * it registers itself with SipCommandSender as the media callback and opens a VideoDecoder that
 * draws into a Surface wrapping the texture. Each frame passed to onFrame is copied and pushed
 * into that decoder. When the surface is destroyed, the decoder is closed and the Surface
 * released. The lock object guards streamer and surface_, so frame delivery cannot overlap opening
 * or closing the decoder.
 */
package com.zenlalio.mrec.ui.main.call;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;

import com.zenlalio.mrec.comm.service.cluster.ClusterListener;
import com.zenlalio.mrec.comm.service.cluster.VideoDecoder;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.sip.media.FrameCallback;

import java.nio.ByteBuffer;

public class RemoteSurfaceListener
        implements TextureView.SurfaceTextureListener, ClusterListener, FrameCallback {

    /**
     * Guards streamer and surface_, and every method that reads or changes either of them holds
     * it.
     */
    private Object lock = new Object();
    private boolean started = false;
    public int state = 0;
    private String tag = "YL-REMOTE";
    private ProgressBar progressBar;
    private float scale = 0.0f;
    private int deviceType = 0;
    private boolean paused = false;
    private YRemoteSurface owner;

    public RemoteSurfaceListener(YRemoteSurface owner) {
        this.owner = owner;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(tag, "SC:" + width + "X" + height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        SipCommandSender.getInstance().setMediaCallback(this);
        Log.e(tag, "create");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        synchronized (lock) {
            surface_ = new Surface(surface);
            // Decoder parameters are fixed here, and owner.getId() passes the view id of the
            // owning YRemoteSurface.
            streamer = new VideoDecoder(this, owner.getId(), 1280, 720, 1024000, 25, surface_, 1);
            streamer.open();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Log.e(tag, "Destroyed");
        // Closing the decoder before releasing surface_ stops it from drawing into a Surface that
        // has already been released.
        synchronized (lock) {
            if (streamer != null) {
                streamer.close();
                streamer = null;
            }
            if (surface_ != null) {
                surface_.release();
                surface_ = null;
            }
            // Returning true means the TextureView releases the SurfaceTexture itself.
            return true;
        }
    }

    @Override
    public void onRefresh() {
        if (progressBar != null) {
            // post runs the hide on the progress bar's UI thread, because onRefresh may be called
            // from another thread.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onFrame(ByteBuffer data, boolean isKey) {
        // This copies from position up to limit. For example, position 16 and
        // limit 1016 copy 1000 bytes. The copy is made outside the lock, so the lock is held
        // only for pushFrame.
        int dataSize = data.remaining();
        byte[] byteArray = new byte[dataSize];
        data.get(byteArray);
        synchronized (lock) {
            if (streamer != null)
                streamer.pushFrame(byteArray, byteArray.length, isKey);
        }
    }

    private VideoDecoder streamer;
    private SurfaceTexture surfaceTexture;
    private Surface surface_;

    /**
     * Copies the device type from the call info; YRemoteSurface.setInfo calls this.
     */
    public void updateDeviceType(YCallInfo info) {
        this.deviceType = info.mdevtype;
        LogHelper.logError("----------------------type = " + deviceType);
    }

    /**
     * Closes the decoder under the lock, so no pushFrame call runs while it is closing.
     */
    public void stopStream() {
        synchronized (lock) {
            if (streamer != null) {
                streamer.close();
            }
        }
    }

    @Override
    public void onBuffer(ByteBuffer mediaBuf) {

    }
}
