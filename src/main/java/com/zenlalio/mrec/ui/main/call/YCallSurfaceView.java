/*
 * Shows frames fed into a SurfaceTexture using OpenGL ES 2. On surface creation it builds an
 * external-texture program, binds a new SurfaceTexture to that program's texture, and hands the
 * texture to the presenter to start preview. Each new frame on the texture requests a render, and
 * onDrawFrame latches the frame and draws it with the texture's transform. release tears down the
 * texture and renderer, then stops the GL thread.
 */
package com.zenlalio.mrec.ui.main.call;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zenlalio.mrec.comm.gl.ProgramRenderer;
import com.zenlalio.mrec.comm.gl.Texture2dProgram;
import com.zenlalio.mrec.utils.log.LogHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YCallSurfaceView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener
        , GLSurfaceView.Renderer {

    private SurfaceTexture surfaceTexture;

    private ProgramRenderer renderer;

    private int textureId;

    /**
     * A 4x4 transform from the SurfaceTexture, refreshed on each frame before drawing.
     */
    private float[] transformMatrix = new float[16];

    private PreviewPresenter<CallView> presenter;

    private Context context;

    public YCallSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * The client version must be set before setRenderer, and setRenderMode only after it. With
     * RENDERMODE_WHEN_DIRTY, a frame is drawn only when onFrameAvailable calls requestRender.
     */
    public YCallSurfaceView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.context = context;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    /**
     * Runs on the GL thread with a fresh context. The presenter must be set before this point, or
     * startPreview is never called for this texture.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer = new ProgramRenderer(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        this.textureId = renderer.getId();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        LogHelper.logError(" create");
        if (presenter != null) {
            presenter.startPreview(surfaceTexture, getContext());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogHelper.logError(" changed   " + width + "x" + height);
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // This holds the same lock as release(), so the texture and renderer are not released
        // mid-draw. updateTexImage comes first so the matrix matches the newest frame.
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
            }
            if (null != this.renderer) {
                renderer.draw(textureId, transformMatrix, 0);
            }
        }
    }

    /**
     * Returns null before the GL surface is created and after release.
     */
    public SurfaceTexture getSurface() {
        return surfaceTexture;
    }

    public void setPresenter(PreviewPresenter<CallView> mPresenter) {
        this.presenter = mPresenter;
    }

    /**
     * setPresenter must have been called first, because presenter is used directly here.
     */
    public void setInfo(YCallInfo info) {
        presenter.setCallInfo(info);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Frees the SurfaceTexture and renderer under the same lock that onDrawFrame uses, then stops
     * the GL thread.
     */
    public void release() {
        LogHelper.logError("release()");
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (renderer != null) {
                renderer.release(true);
                renderer = null;
            }
        }
        // Outside the lock: this waits for the GL thread to exit, and onDrawFrame takes the lock.
        onDetachedFromWindow();
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
