/*
 * Hosts an OpenGL ES 2.0 surface that redraws only when asked, using a VideoRenderer created in
 * the constructor. The remaining methods forward visibility, release, frame requests and call-type
 * flags to that renderer.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public final class MyGLSurfaceView extends GLSurfaceView {
    VideoRenderer renderer;
    public MyGLSurfaceView(Context context) {
        this(context, null);
    }
    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new VideoRenderer(context, this);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setUVC(boolean visible){
        renderer.setVisible(visible);
    }
    public void release(){
        renderer.release();
    }

    public void requestFrame(){
        renderer.requestFrame();
    }

    public void setCallType(boolean isAudio,boolean pcMode){
        // isAudio becomes the renderer's keepViewVisible flag and pcMode its pinView flag.
        renderer.setFlags(isAudio,pcMode);
    }
}
