/*
 * Wraps a GLES 2 surface that redraws only on request. Its renderer forwards size changes to
 * onResize and draws one FXPaper frame per pass. The first pass calls onDrawFirst and every later
 * pass calls onDraw, tracked by a flag that only the renderer sets. After each frame a notifier is
 * told, but only when the update listener is enabled and a notifier is set. The two setters may be
 * called in either order.
 */
package com.torlelix.engine.physics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface that the fxpaper engine draws on. Its renderer hands the surface's size to
 * onResize and draws one engine frame per render request.
 */
public class PhysGLSurface extends GLSurfaceView {
	/**
	 * Told after each frame while the update listener is enabled.
	 */
	public interface RenderNotifier {
		void onUpdateFinished();
	}

	private RenderNotifier mRenderNotifier = null;
	private boolean mUpdateListenerEnabled = false;
	private boolean mHidden = false;
	private boolean mFirstFrameDrawn = false;

	private final Renderer mRenderer = new Renderer() {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			onResize(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// The engine sets itself up on its first frame.
			if (mFirstFrameDrawn) {
				FXPaper.onDraw();
			} else {
				FXPaper.onDrawFirst();
				mFirstFrameDrawn = true;
			}

			// Reading the field once into a local means a notifier cleared on another thread
			// between the check and the call cannot turn into null here.
			RenderNotifier notifier = mRenderNotifier;
			if (mUpdateListenerEnabled && notifier != null) {
				notifier.onUpdateFinished();
			}
		}
	};

	public PhysGLSurface(Context context) {
		super(context);
		initialize();
	}

	public PhysGLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// The client version has to be set before setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Called with the surface's size on the GL thread. Subclasses lay out the engine here.
	 */
	public void onResize(int width, int height) {
	}

	public void enableUpdateListener(boolean enable) {
		mUpdateListenerEnabled = enable;
	}

	public void setRenderNotifier(RenderNotifier notifier) {
		mRenderNotifier = notifier;
	}

	public void setHidden(boolean hidden, long usrData) {
		mHidden = hidden;
		FXPaper.setHidden(hidden, usrData);
	}

	public boolean getHidden() {
		return mHidden;
	}
}
