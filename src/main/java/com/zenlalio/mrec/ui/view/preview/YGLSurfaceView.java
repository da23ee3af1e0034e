package com.zenlalio.mrec.ui.view.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zenlalio.mrec.comm.gl.ProgramRenderer;
import com.zenlalio.mrec.comm.gl.Texture2dProgram;
import com.zenlalio.mrec.ui.main.preview.PreviewPresenter;
import com.zenlalio.mrec.ui.main.preview.PreviewView;
import com.zenlalio.mrec.utils.log.LogHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The preview tab's camera view: a GLSurfaceView that is its own renderer. It draws an external
 * texture filled by a SurfaceTexture that is bound to the preview presenter's camera.
 */
public class YGLSurfaceView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener
        , GLSurfaceView.Renderer {

    private SurfaceTexture surfaceTexture;

    private ProgramRenderer renderer;

    private int textureId;

    private float[] transformMatrix = new float[16];

    private PreviewPresenter<PreviewView> presenter;

    public YGLSurfaceView(Context context) {
        this(context, null);
    }

    public YGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, which happens from onFrameAvailable.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread with a current context, which creating the texture needs.
        renderer = new ProgramRenderer(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        textureId = renderer.getId();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (presenter != null) {
            presenter.bindSurface(surfaceTexture, getContext());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogHelper.logError(" changed   " + width + "x" + height);
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Same lock as release3, so the texture and renderer are not released mid-draw.
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
            }
            if (renderer != null) {
                renderer.draw(textureId, transformMatrix, 0);
            }
        }
    }

    public void setPresenter(PreviewPresenter<PreviewView> presenter) {
        this.presenter = presenter;
    }

    /**
     * Releases the texture and renderer; onDrawFrame then draws nothing.
     */
    public void release3() {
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
    }
}
