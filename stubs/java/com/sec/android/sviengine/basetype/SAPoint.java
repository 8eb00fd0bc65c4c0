/*
 * Stand-in for the slide engine's point type (com.sec.android.sviengine), which no registry serves.
 */
package com.sec.android.sviengine.basetype;

public class SAPoint {
	public float mX;
	public float mY;

	public SAPoint(float x, float y) {
		mX = x;
		mY = y;
	}
}
