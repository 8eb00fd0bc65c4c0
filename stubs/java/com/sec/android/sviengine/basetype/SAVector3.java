/*
 * Stand-in for the slide engine's vector type (com.sec.android.sviengine), which no registry
 * serves.
 */
package com.sec.android.sviengine.basetype;

public class SAVector3 {
	public float mX;
	public float mY;
	public float mZ;

	public SAVector3(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}
}
