/*
 * GLSurfaceView that shows planar YUV frames through a GLRenderer on OpenGL ES 2. The sized
 * constructor builds the renderer, switches to render-on-request mode and pushes a 320x240 white
 * starting frame. Later frames arrive through renderFrame, and the stored frame size is re-sent
 * whenever the view size changes. The XML constructor creates no renderer, so every public method
 * then does nothing.
 */
package com.zallania.OpenGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {
	GLRenderer renderer;
	int inputWidth = 0, inputHeight = 0;
	/**
	 * Starts at 0, then set to 320x240 by the sized constructor; kept so updateSize can re-apply
	 * it.
	 */
	int frameWidth = 0, frameHeight = 0;

	public GLFrameSurface(Context context, int w, int h) {
		super(context);
		setEGLContextClientVersion(2);
		inputWidth = w;
		inputHeight = h;
		frameWidth = 320;
		frameHeight = 240;

		renderer = new GLRenderer(new FrameListener() {
			@Override
			public void onFrameReady() {
			}
			
			
			@Override
			public void onFrameError(int err) {
			}
		}, this, w, h);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		renderer.setFrameSize(320, 240);

		// Initial frame: white luma, neutral chroma
		byte[] y = new byte[320*240];
		// The chroma planes are a quarter of luma, as in 4:2:0 layouts: 320*240 = 76800 bytes of Y
		// and 19200 bytes each for U and V.
		byte[] u = new byte[(320*240)/4];
		byte[] v = new byte[(320*240)/4];
		for (int i = 0; i < y.length; i++)
			y[i] = (byte)255;
		for (int i = 0; i < u.length; i++)
			u[i] = (byte)127;
		for (int i = 0; i < v.length; i++)
			v[i] = (byte)127;
		renderer.updateFrame(y, u, v);
	}

	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void updateSize(int w, int h) {
		if (renderer != null && (renderer.getHeight() != h || renderer.getWidth() != w)) {
			renderer.setSize(w, h);
			// After setSize the stored frame size is sent again, so the renderer keeps the current
			// frame dimensions across a view resize.
			renderer.setFrameSize(frameWidth, frameHeight);
		}
	}

	public void setFrameSize(int w, int h) {
		// Skipped when the size is unchanged, so repeated calls with the same dimensions do not
		// reach the renderer.
		if (renderer != null && (frameWidth != w || frameHeight != h)) {
			frameWidth = w;
			frameHeight = h;
			renderer.setFrameSize(w, h);
		}
	}

	public void renderFrame(byte[] y, byte[] u, byte[] v) {
		if (renderer != null) {
			renderer.updateFrame(y, u, v);
		}
	}
}
