/*
 * Declares the Java entry points into a native library. Every method is a static native call with
 * no Java body, so all behaviour lives in that library, and several calls pass along a long
 * usrData value.
 */
package com.torlelix.engine.physics;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FXPaper {
	static {
		// The library loads when the class is first initialized, so a missing library makes that
		// first use fail with UnsatisfiedLinkError.
		System.loadLibrary("fxpaper");
	}
	
	static public native void onCreated(long usrData);
	static public native void onInit(int w, int h, Object src, long usrData);
	static public native void onStep();
	static public native void onDrawFirst();
	static public native void onDraw();
	static public native void onKeyDown(int key);
	static public native void onTouch(int pid, int x, int y, int action);
	static public native void onFinish();
	static public native void onDestroyed(long usrData);
	
	static public native void setBitmapRegions(Rect[] bitmapRegions);
	static public native void setMaterials(int[] materials);
	
	static public native void setHidden(boolean bHidden, long usrData);
	static public native void setPageType(boolean bBook);
	static public native void setSpeed(float speed, long usrData);
	static public native void setPageBitmap(int page, Bitmap OddBitmap, Bitmap EveBitmap);
	static public native void setPageMaterial(int page, int materialType);
	static public native void setPageRegion(Rect controlRegion, long usrData);
	static public native void setFrontPageBitmapRegion(int page, Rect pageRegion);	
	static public native void setBackPageBitmapRegion(int page, Rect pageRegion);
	static public native void resetToPage(int page, long usrData);
	static public native void setLogMessage(boolean bOnOff, long usrData);
	
	static public native void setPageLoop(boolean bLoop, long usrData);
	static public native void setMaxTurnPageCount(int count, long usrData);
	
	static public native int getPpn(int page);
}
