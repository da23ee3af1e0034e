/*
 * Binds a ClusterTView's texture surface to a VideoDecoder and resizes the view to match the
 * decoded stream's aspect ratio. While state is 3 (set by onInCall), a Surface is wrapped around
 * the available SurfaceTexture and a decoder is opened on it; otherwise a gray placeholder is
 * painted and the Surface is released at once. Frames enter through decodeFrame, and the shared
 * lock guards decoder and surface across the caller's thread, the UI thread and the decoder's
 * release thread. onIdle closes the decoder asynchronously; onDecoderReleased then messages the
 * main-thread handler, which restores full size and repaints the placeholder unless a newer
 * decoder has started.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.cluster.ClusterTView;
import com.zenlalio.mrec.ui.view.cluster.ViewTextureWrapper;

public class ClusterVideoView implements TextureView.SurfaceTextureListener, VideoDecoder.DecoderCallback, ClusterListener {

    private SurfaceTexture surfaceTexture;

    private ClusterTView         view;
    private ProgressBar          progressBar;
    private VideoDecoder         decoder;
    /**
     * Zero-length array used only as a monitor; it guards decoder, surface, closingDecoder and
     * closingSurface.
     */
    private byte[]               lock        = new byte[0];
    /**
     * Set by the first updated frame whose ratio is known; onIdle and onInCall clear it so the
     * next stream is measured again.
     */
    private boolean              sizeAdjusted = false;
    /**
     * onIdle sets 0 and onInCall sets 3; onSurfaceTextureUpdated treats any value of 2 or more as
     * playing.
     */
    public int                  state        = 0;
    private Paint                paint;
    private String               tag          = "YL-CTV";
    /**
     * Stream width/height ratio taken from getAspectRatio, so it is 1 or more once measured and 0
     * before; passing 1.0f to adjustLayout means restore full size instead.
     */
    private float                position = 0.0f;
    /**
     * bean.subtype from onInCall, handed to each decoder; -1 means no call has set it yet.
     */
    private int                  rotation = -1;
    private Surface              surface;
    private ViewTextureWrapper textureWrapper;
    private boolean loaded = false;
    /**
     * Decoder and surface captured by onIdle, so release callbacks can tell them apart from ones
     * opened by a later onInCall.
     */
    private VideoDecoder         closingDecoder;
    private Surface              closingSurface;


    public ClusterVideoView(ClusterTView view) {
        this.view = view;
        paint = new Paint();
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        Log.e(tag, "AV    " + width+"X"+height);

        {
            // A call may arrive before the texture exists; onInCall then only sets state 3, and
            // the decoder is opened here once the surface appears.
            if(state == 3) {
                if(progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                synchronized (lock) {
                    this.surface = new Surface(surface);
                    // Of these arguments, VideoDecoder keeps only the id (in its log tag),
                    // bitrate, surface and rotation.
                    decoder = new VideoDecoder(this,view.getId(), 1280, 720, 1024 * 1000, 25, this.surface, rotation);
                    decoder.open();
                }
            }
            else {
                // rotation is no longer -1 after any call, so the layout may still be narrowed
                // from that stream and is restored to full size first.
                if(rotation != -1)
                    adjustLayout(view, 1.0f);
                synchronized (lock) {
                    this.surface = new Surface(surface);
                    drawPlaceholder(this.surface);
                    this.surface.release();
                    this.surface = null;
                }
            }
        }
    }

    public String getTag() {
        return tag;
    }

    private void drawPlaceholder(Surface surface){
        if(surface == null)
            return;
        try {
            Canvas canvas;
            // lockHardwareCanvas needs API 23; a null dirty rect makes the software canvas cover
            // the whole surface.
            if (Build.VERSION.SDK_INT < 23)
                canvas = surface.lockCanvas(null);
            else
                canvas = surface.lockHardwareCanvas();

            // Fills the view's full size with gray2; any exception is logged and swallowed, so a
            // failed paint never escapes to the caller.
            int width = view.getWidth();
            int height = view.getHeight();
            Log.e(tag, "draw."+width+"X" + height);
            Rect rect = new Rect(0, 0, width, height);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(view.getContext().getResources().getColor(R.color.gray2));
            canvas.drawRect(rect, paint);

            surface.unlockCanvasAndPost(canvas);
        }catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        Log.e(tag, "SC:" + width + "X" + height +":"+sizeAdjusted+"  "+textureWrapper.getWidth() +"X"+textureWrapper.getHeight());
        // Once adjusted, a new size whose ratio is off position by more than 0.12 re-applies the
        // layout, e.g. position 1.78 and 1280x1000 gives 1.28, outside 1.66..1.90.
        if(sizeAdjusted) {
            float val = (float)width / height;

            Log.e(tag, "val:" + val +" : "+position);
            if (val > position + 0.12f || val < position - 0.12f) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onIdle may clear sizeAdjusted before the posted
                        // runnable runs.
                        if(sizeAdjusted) {
                            adjustLayout(view, position);
                        }
                    }
                });
            }
        }else if(width < textureWrapper.getWidth()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    adjustLayout(view, 1.0f);
                }
            });
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(tag, "Destroyed");
        surfaceTexture = null;
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);

        // Closing under the lock keeps decodeFrame from pushing during shutdown; afterwards the
        // decoder's codec is null, so pushFrame returns false.
        synchronized (lock) {
            if(decoder != null)
                decoder.close();
            if(this.surface != null)
                this.surface.release();
            this.surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Until the decoder reports an output size, getAspectRatio is 0 and there is nothing to
        // measure.
        if (state < 2 || decoder == null || decoder.getAspectRatio() <= 0) {
            Log.e(tag, "ingore.");
            return;
        }


        // Runs once per stream: the first measurable frame fixes position, unless it is already
        // set, and narrows the view.
        if(!sizeAdjusted && state >= 2) {
            loaded = true;
            Log.e(tag, "onload() ");
             if(position <= 0 && decoder != null) {
                position = decoder.getAspectRatio();
                sizeAdjusted = true;
                Log.e(tag, "mXpos : "+position);
                adjustLayout(view, position);
            }
            sizeAdjusted = true;
        }
    }

    /**
     * Returns false only when no decoder exists; otherwise pushFrame's result, which stays true
     * even when the frame is dropped.
     */
    public boolean decodeFrame(byte[] frame, boolean key, int frameLen){
        synchronized (lock) {
            if (decoder == null)
                return false;
            return decoder.pushFrame(frame, frameLen, key);
        }
    }

    @Override
    public void onDecoderReleased() {
        synchronized (lock) {
            // Only the decoder closed by onIdle is cleared; one started since then stays.
            if (closingDecoder == null || decoder == closingDecoder) {
                decoder.setCallback(null);
                decoder = null;
            } else {
                closingDecoder.setCallback(null);
            }
            closingDecoder = null;
        }
        // Runs on the decoder's release thread, so layout and surface cleanup are handed to the
        // main-thread handler.
        handler.sendEmptyMessage(1);
    }

    /**
     * Handles the message from onDecoderReleased. If no newer decoder took over, it restores full
     * size, resets position, paints the placeholder into the current surface and releases it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            synchronized (lock) {
                // A call that started before this release finished keeps its own surface and layout.
                if (decoder != null) {
                    if (closingSurface != null && closingSurface != surface)
                        closingSurface.release();
                    closingSurface = null;
                    return;
                }
                closingSurface = null;
            }
            // Layout changes run outside the lock; only the surface work below needs it.
            adjustLayout(view, 1.0f);
            position = 0;
            synchronized (lock) {
                if(surface != null) {
                    drawPlaceholder(surface);
                    surface.release();
                    surface = null;
                }
            }
        }
    };


    /**
     * Clears state and flags at once, but decoder and surface stay set until the release callback
     * and handler clear them.
     */
    public void onIdle() {
        Log.e(tag, "OnIdle");
        state = 0;
        sizeAdjusted = false;
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);

        synchronized (lock) {
            if (decoder != null) {
                closingDecoder = decoder;
                closingSurface = surface;
                // A decoder gets its release callback only here, so a close from
                // onSurfaceTextureDestroyed alone does not start the handler cleanup.
                decoder.setCallback(this);
                decoder.close();
            }
        }

        Log.e(tag, "OnIdle end");
    }

    public void onInCall(UserBean bean) {
        Log.e(tag, "OnInCall:"+surfaceTexture);
        sizeAdjusted = false;
        rotation = bean.subtype;
        // State is set before checking the texture, so onSurfaceTextureAvailable opens the decoder
        // if the texture comes later.
        state = 3;
        if(surfaceTexture != null) {
            if(progressBar != null) {
                // post puts the visibility change on the progress bar's UI thread whatever thread
                // calls onInCall.
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
            synchronized (lock) {
                surface = new Surface(surfaceTexture);
                decoder = new VideoDecoder(this, view.getId(), 1280, 720, 1024 * 1000, 25, surface, rotation);
                decoder.open();
                Log.e(tag, "init dec");
            }
        }
    }

    /**
     * Appends the view id to the log tag; id is only logged. The size callbacks and both layout
     * methods read textureWrapper, so this must come first.
     */
    public void setTextureWrapper(ViewTextureWrapper textureWrapper, int id) {
        tag += ("-"+this.view.getId());
        Log.e(tag, "setId: "+id);
        this.textureWrapper = textureWrapper;
    }

    /**
     * With positon 1.0f the wrapper size is restored. Otherwise nothing changes while w/h is
     * within 0.12 of positon; else width becomes h*positon, capped at pw and centered, e.g. h 720,
     * positon 1.33, pw 1280 gives adjustwd 957, margin 161, width 958.
     */
    private void adjustLayout(final ClusterTView view, float positon){
        int w = view.getWidth();
        int h = view.getHeight();
        int pw = textureWrapper.getWidth();
        int ph = textureWrapper.getHeight();
        Log.e(tag, "rs:"+positon+" id:"+view.getId()+"      :"+pw+"X"+w+"X"+h+":"+(float)w/h);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();


        if(positon != 1.0f) {
            if (((float) w / h) > positon + 0.12f || ((float) w / h) < positon - 0.12f) {
                int adjustwd = (int) (h * positon);
                if (adjustwd >= pw)
                    adjustwd = pw;

                int margin = (pw - adjustwd) / 2;
                if (margin < 0)
                    margin = 0;

                // Width is pw minus both margins, not adjustwd, so it is one pixel wider when pw -
                // adjustwd is odd.
                params.width = pw - margin * 2;
                Log.e(tag, "adjust :" + positon + "  margin:" + margin + " :" + pw + "-" + adjustwd);
            } else {
                Log.e(tag, "ignor:" + positon + ":" + (float) w / h);
                return;
            }
        } else {
            Log.e(tag, "resume");
            params.width = pw;
            params.height = ph;
        }
        view.setLayoutParams(params);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setMuted(boolean mute) {

    }

    /**
     * Called by the decoder on its first output frame from the decode thread, hence the post.
     */
    @Override
    public void onRefresh(){
        Log.e(tag, "onFirst");
        if(progressBar != null) {
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Does nothing before the first measured frame. needAdjust compares the requested ratio with
     * the view's current one using the same 0.12 tolerance.
     */
    public void scheduleAdjust(final int width, final int height) {
       if(!loaded) {
            return;
        }
        float val = (float)width / height;
        float tval = (float)view.getWidth() / view.getHeight();
        Log.e(tag, "need to do:val:" + val + "tval:"+tval+" : "+position+"--->"+width+":"+view.getWidth());
        final boolean needAdjust = val > tval + 0.12f || val < tval - 0.12f;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }
                // When measured, a view shorter than the requested height is refit by wrapper
                // height; otherwise the width-based fit runs only if the ratio is off.
                if (position != 0) {
                    if (view.getHeight() < height) {
                        adjustLayoutByHeight(view, position);
                    } else if(needAdjust){
                        adjustLayout(view, position);
                    }
                } else if (position != 0 && needAdjust) {
                    adjustLayout(view, position);
                } else {
                    adjustLayout(view, 1.0f);
                }
            }
        });
    }

    /**
     * Like adjustLayout but fits to the wrapper height ph without a tolerance check, and it also
     * sets height, e.g. ph 600, positon 1.78, pw 1280 gives adjustwd 1068, margin 106, width 1068.
     */
    private void adjustLayoutByHeight(final ClusterTView view, float positon){
        int w = view.getWidth();
        int h = view.getHeight();
        int pw = textureWrapper.getWidth();
        int ph = textureWrapper.getHeight();
        Log.e(tag, "rs:"+positon+" id:"+view.getId()+"      :"+pw+"X"+w+"X"+h+":"+(float)w/h);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if(positon != 1.0f) {
            {
                int adjustwd = (int) (ph * positon);
                if (adjustwd >= pw)
                    adjustwd = pw;

                int margin = (pw - adjustwd) / 2;
                if (margin < 0)
                    margin = 0;

                params.width = pw - margin * 2;
                params.height = ph;
                Log.e(tag, "adjust :" + positon + "  margin:" + margin + " :" + pw + "-" + adjustwd);
            }
        } else {
            Log.e(tag, "resume");
            params.width = pw;
            params.height = ph;
        }
        view.setLayoutParams(params);
    }

    /**
     * True from onInCall until the first measured frame sets sizeAdjusted.
     */
    public boolean isPlaying() {
        return state == 3 && !sizeAdjusted;
    }

    /**
     * Does nothing before setTextureWrapper.
     */
    public void resetTexture(){
        if(textureWrapper != null)
            textureWrapper.stopCall();
    }

}
