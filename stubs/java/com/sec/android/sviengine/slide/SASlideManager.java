/*
 * Stand-in for the slide engine's slide manager (com.sec.android.sviengine), which no registry
 * serves. It asks for a render when an animation starts and when it ends, and tells a flipping
 * slide's page status from its deform ratio.
 */
package com.sec.android.sviengine.slide;

public class SASlideManager {
	public interface SASlideRequestRender {
		boolean requestSlideRender();
	}

	private SASlideRequestRender mRequestRender = null;

	public void setSASlideRequestRender(SASlideRequestRender requestRender) {
		mRequestRender = requestRender;
	}

	void requestSlideRender() {
		if (mRequestRender != null) {
			mRequestRender.requestSlideRender();
		}
	}

	/**
	 * 3 (boundary) once the slide's deform x ratio has reached 1, 1 (good) before.
	 */
	public int checkPageStatusForEBook(SASlide slide) {
		return slide.mDeformRatio[0] >= 1.0f ? 3 : 1;
	}
}
