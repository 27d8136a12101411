/*
 * Stand-in for the Cocos2d-x engine's GL view. Android's GLSurfaceView runs queued events only
 * with a renderer; here each queued event runs in order on one thread, "GLThread".
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Android's GLSurfaceView throws here until setRenderer is called; this stub always runs r on
	 * GLThread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		glThread.execute(r);
	}
}
