package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** Stand-in for the cocos2d-x engine's GL view: a GLSurfaceView that runs the engine's renderer. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setRenderer(renderer);
	}

	/**
	 * Ignored here, whereas the real view forwards this box's typed text to the engine.
	 */
	public void setCocos2dxEditText(Cocos2dxEditText editText) {
	}
}
