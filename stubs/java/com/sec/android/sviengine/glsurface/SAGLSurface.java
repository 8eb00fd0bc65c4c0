/*
 * Stand-in for the slide engine's GL surface (com.sec.android.sviengine), which no registry serves.
 * It draws nothing. When Android sizes it, it calls onResize and renders a frame; each rendered
 * frame tells the RenderNotifier while the update listener is enabled.
 */
package com.sec.android.sviengine.glsurface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.sec.android.sviengine.slide.SASlideManager;

public class SAGLSurface extends SurfaceView {
	public interface RenderNotifier {
		void onUpdateFinished();
	}

	private final SASlideManager mSlideManager = new SASlideManager();
	private RenderNotifier mRenderNotifier = null;
	private boolean mUpdateListenerEnabled = false;

	public SAGLSurface(Context context) {
		super(context);
	}

	public SAGLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SASlideManager getSlideManager() {
		return mSlideManager;
	}

	public void enableShowFPS(boolean enable) {
	}

	public void swapAnimationSAGLSurface() {
	}

	public void enableUpdateListener(boolean enable) {
		mUpdateListenerEnabled = enable;
	}

	public void setRenderNotifier(RenderNotifier notifier) {
		mRenderNotifier = notifier;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onResize(int width, int height) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		onResize(w, h);
		requestRender();
	}

	public void requestRender() {
		if (mUpdateListenerEnabled && mRenderNotifier != null) {
			mRenderNotifier.onUpdateFinished();
		}
	}
}
