/*
 * Stand-in for the slide engine (com.sec.android.sviengine), which no registry serves. It renders
 * nothing: it creates the slides and animations of one surface, so the views' code can run.
 */
package com.sec.android.sviengine;

import com.sec.android.sviengine.animation.SAAnimationSet;
import com.sec.android.sviengine.animation.SAKeyFrameAnimation;
import com.sec.android.sviengine.glsurface.SAGLSurface;
import com.sec.android.sviengine.slide.SASlide;

public class SVIContext {
	private final SAGLSurface mSurface;

	public SVIContext(SAGLSurface surface) {
		mSurface = surface;
	}

	public SASlide createSASlide() {
		SASlide slide = new SASlide();
		slide.mSurface = mSurface;
		return slide;
	}

	/**
	 * A slide at (x, y) of size (w, h) in the given colour. The stand-in has no use for the two
	 * leading ints.
	 */
	public SASlide createSASlide(int type, int flags, float x, float y, float w, float h, float[] color) {
		SASlide slide = createSASlide();
		slide.mColor = color;
		slide.setRegion(x, y, w, h);
		return slide;
	}

	public SAAnimationSet createSAAnimationSet() {
		return new SAAnimationSet();
	}

	public SAKeyFrameAnimation createSAKeyFrameAnimation(int property) {
		return new SAKeyFrameAnimation(property);
	}
}
