/*
 * Stand-in for the slide engine's key-frame animation (com.sec.android.sviengine), which no
 * registry serves. Each key is kept as { key time, values... }.
 */
package com.sec.android.sviengine.animation;

import com.sec.android.sviengine.basetype.SAVector3;

import java.util.ArrayList;
import java.util.List;

public class SAKeyFrameAnimation extends SAAnimation {
	public final int mProperty;
	public final List<float[]> mKeys = new ArrayList<float[]>();

	public SAKeyFrameAnimation(int property) {
		mProperty = property;
	}

	public void addKeyProperty(float keyTime, float value) {
		mKeys.add(new float[] { keyTime, value });
	}

	public void addKeyProperty(float keyTime, SAVector3 value) {
		mKeys.add(new float[] { keyTime, value.mX, value.mY, value.mZ });
	}
}
