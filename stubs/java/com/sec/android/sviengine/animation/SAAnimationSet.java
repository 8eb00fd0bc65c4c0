/*
 * Stand-in for the slide engine's animation set (com.sec.android.sviengine), which no registry
 * serves.
 */
package com.sec.android.sviengine.animation;

import java.util.ArrayList;
import java.util.List;

public class SAAnimationSet extends SAAnimation {
	public int mInterpolator;
	public final List<SAAnimation> mAnimations = new ArrayList<SAAnimation>();
	public SAAnimationListener mListener;

	public void setAnimationSetInterpolator(int interpolator) {
		mInterpolator = interpolator;
	}

	public void addAnimation(SAAnimation animation) {
		mAnimations.add(animation);
	}

	public void setListener(SAAnimationListener listener) {
		mListener = listener;
	}
}
