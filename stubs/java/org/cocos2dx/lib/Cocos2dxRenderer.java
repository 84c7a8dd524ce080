package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the cocos2d-x engine's renderer: draws nothing. */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Empty here, while cocos2d-x renders its native scene each frame.
	 */
	public void onDrawFrame(GL10 gl) {
	}
}
