/*
 * A SurfaceTexture bound to the program's external texture reports each new frame, which requests
 * a render, and onDrawFrame then latches that image and draws it with its transform matrix. Beside
 * the GL thread runs a HandlerThread governed by start and release, both synchronized on the
 * renderer. start does nothing until onSurfaceCreated has captured an EGL context, while visible
 * is true, or while a thread already exists. release pauses drawing, posts the exit message and
 * waits up to three seconds for the thread to quit.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.zenlalio.mrec.comm.gl.ProgramRenderer;
import com.zenlalio.mrec.comm.gl.Texture2dProgram;
import com.zenlalio.mrec.utils.SystemUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer extends RenderBase implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
	private boolean paused = false;

	private int textureId;
	private SurfaceTexture surfaceTexture = null;
	private EGLContext eglContext = null;
	private GLSurfaceView glView;
	private final float[] transformMatrix = new float[16];

	private ProgramRenderer texProgram;
	private final String tag = "YL-CALL-V1";

	protected VideoRenderer(Context context, GLSurfaceView view) {
		super(context, view);
		glView = view;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		glView.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		texProgram = new ProgramRenderer(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
		textureId = texProgram.getId();

		// The GL context can be created again for the same view, so a SurfaceTexture left from an
		// earlier context is released before a new one is bound to the fresh texture id.
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(this);

		eglContext = EGL14.eglGetCurrentContext();
		// The context is stored before start so start's null check passes; the priority change
		// applies to the GL thread running this callback.
		start();

		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if(paused){
			return;
		}

		surfaceTexture.getTransformMatrix(transformMatrix);
		surfaceTexture.updateTexImage();
		texProgram.draw(textureId, transformMatrix, 0);
	}

	@Override
	protected synchronized void release() {
		// The paused flag makes repeated release calls return at once.
		if(paused){
			return;
		}
		paused = true;
		Log.e("YL-UA-ACT", "release");
		if (handlerThread != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(msgExit);
			synchronized (lock) {
				try {
					// The wait is bounded at 3000 ms so the caller resumes even if the exit
					// message is not handled in time.
					lock.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected synchronized void start() {
		if(eglContext == null){
			return;
		}
		if (visible) {
			return;
		}
		paused = false;
		if (handlerThread != null) {
			Log.e(tag, "pls release first!");
			return;
		}
		startHandler();
		handler.sendEmptyMessage(msgStart);
	}

	private void startHandler() {
		handlerThread = new HandlerThread("YL-SIP-SFV");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Exit clears the queue, stops the looper and nulls handlerThread so a later
					// start can create a new one, then wakes release.
					case msgExit:
					{
						Log.e(tag, "exit ");
						removeCallbacksAndMessages(null);
						handlerThread.quit();
						handlerThread = null;
						synchronized (lock) {
							lock.notify();
						}
						Log.e(tag, "exit end");
						break;
					}
					case msgFlush:
					{
						SystemUtils.getAvailableStorage();
						break;
					}
				}
			}
		};
	}

	@Override
	protected synchronized void scheduleRetry(){
		// Posts at most one retry at a time, 1.5 seconds out, preferring a render retry over a
		// switch retry, and only after requestFrame while running.
		if(paused || handler == null || !frameRequested){
			return;
		}
		if (!handler.hasMessages(msgRetryRender) && pendingRetry) {
			handler.sendEmptyMessageDelayed(msgRetryRender, 1500);
		} else if (!handler.hasMessages(msgRetrySwitch) && pendingSwitch) {
			handler.sendEmptyMessageDelayed(msgRetrySwitch, 1500);
		}
	}
}
