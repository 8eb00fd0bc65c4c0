/*
 * Stand-in for the slide engine's slide (com.sec.android.sviengine), which no registry serves. It
 * draws nothing: it keeps what it is given in fields that a test can read, and plays an animation
 * set on the main looper: the set's listener hears the start at once and the end after the set's
 * duration, when the last key of each deform ratio (28), shadow opacity (15) and light power (24)
 * animation is applied. A set started while another runs replaces it, and the replaced one never
 * ends.
 */
package com.sec.android.sviengine.slide;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.animation.SAAnimationSet;
import com.sec.android.sviengine.animation.SAKeyFrameAnimation;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.glsurface.SAGLSurface;

import java.util.ArrayList;
import java.util.List;

public class SASlide {
	private static long sNextHandle = 1;
	/** The handle given to nativeSetRootSlideSASlide, 0 when none. */
	public static long sRootSlideHandle = 0;

	public final long mHandle = sNextHandle++;
	public SAGLSurface mSurface;
	public float[] mColor;
	public float[] mRegion;
	public boolean mHidden;
	public Object mImage;
	public Object mBackFaceImage;
	public float[] mTextureRegion;
	public float[] mBackFaceTextureRegion;
	public boolean mBackFaceImageClear;
	public boolean mBackFaceImageFlip;
	public int mDeformType;
	public int mDeformDirection;
	public float[] mDeformRatio = { 0, 0, 0 };
	public float mLightPower;
	public float[] mShadowOffset;
	public float mShadowOpacity;
	public float[] mShadowColor;
	public float mShadowRadius;
	public float mOpacity = 1.0f;
	public int mZOrderType;
	public boolean mOrthogonal;
	public float[] mPivotPoint;
	public float[] mBackgroundColor;
	public final List<SASlide> mSubSlides = new ArrayList<SASlide>();
	/** The last animation set started on this slide. */
	public SAAnimationSet mAnimation;
	private boolean mAnimating = false;

	public static void nativeSetRootSlideSASlide(long handle) {
		sRootSlideHandle = handle;
	}

	public long getNativeSlideHandle() {
		return mHandle;
	}

	public SAGLSurface getSurface() {
		return mSurface;
	}

	public void addSlide(SASlide slide) {
		addSlide(slide, mSubSlides.size());
	}

	public void addSlide(SASlide slide, int index) {
		if (slide.mSurface == null) {
			slide.mSurface = mSurface;
		}
		mSubSlides.add(index, slide);
	}

	public void removeSlide(SASlide slide) {
		mSubSlides.remove(slide);
	}

	public int getSubSlideCount() {
		return mSubSlides.size();
	}

	public SASlide getSubSlide(int index) {
		return mSubSlides.get(index);
	}

	public void setRegion(float x, float y, float w, float h) {
		mRegion = new float[] { x, y, w, h };
	}

	public void setRegion(float x, float y, float w, float h, int duration) {
		setRegion(x, y, w, h);
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}

	public boolean getHidden() {
		return mHidden;
	}

	public void setImage(Bitmap image) {
		mImage = image;
	}

	public void setImage(SAImage image) {
		mImage = image;
	}

	public void setBackFaceImage(Bitmap image) {
		mBackFaceImage = image;
	}

	public void setBackFaceImage(SAImage image) {
		mBackFaceImage = image;
	}

	public void setTextureRegion(float x, float y, float w, float h) {
		mTextureRegion = new float[] { x, y, w, h };
	}

	public void setBackFaceTextureRegion(float x, float y, float w, float h) {
		mBackFaceTextureRegion = new float[] { x, y, w, h };
	}

	public void setBackFaceImageClear(boolean clear) {
		mBackFaceImageClear = clear;
	}

	public void setBackFaceImageFlip(boolean flip) {
		mBackFaceImageFlip = flip;
	}

	public void setDeformType(int type) {
		mDeformType = type;
	}

	public void setDeformDirection(int direction) {
		mDeformDirection = direction;
	}

	public void setDeformRatio(float x, float y, float z) {
		mDeformRatio = new float[] { x, y, z };
	}

	public void setDeformRatio(float x, float y, float z, float w) {
		mDeformRatio = new float[] { x, y, z, w };
	}

	public void setLightPower(float power) {
		mLightPower = power;
	}

	public void setShadowOffset(float x, float y) {
		mShadowOffset = new float[] { x, y };
	}

	public void setShadowOpacity(float opacity) {
		mShadowOpacity = opacity;
	}

	public void setShadowOpacity(float opacity, int duration) {
		setShadowOpacity(opacity);
	}

	public void setShadowColor(float[] color) {
		mShadowColor = color;
	}

	public void setShadowRadius(float radius) {
		mShadowRadius = radius;
	}

	public void setOpacity(float opacity) {
		mOpacity = opacity;
	}

	public void setZOrderType(int type) {
		mZOrderType = type;
	}

	public void setOrthogonal(boolean orthogonal) {
		mOrthogonal = orthogonal;
	}

	public void setPivotPoint(float x, float y) {
		mPivotPoint = new float[] { x, y };
	}

	public void setBackgroundColor(float[] color) {
		mBackgroundColor = color;
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	public void startAnimation(final SAAnimationSet set) {
		mAnimation = set;
		mAnimating = true;
		requestRender();
		if (set.mListener != null) {
			set.mListener.onAnimationStart(null);
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAnimation != set) {
					return;
				}
				for (SAAnimation animation : set.mAnimations) {
					if (animation instanceof SAKeyFrameAnimation) {
						applyLastKey((SAKeyFrameAnimation) animation);
					}
				}
				mAnimating = false;
				requestRender();
				if (set.mListener != null) {
					set.mListener.onAnimationEnd(null);
				}
			}
		}, set.mDuration);
	}

	private void applyLastKey(SAKeyFrameAnimation animation) {
		if (animation.mKeys.isEmpty()) {
			return;
		}
		float[] key = animation.mKeys.get(animation.mKeys.size() - 1);
		if (animation.mProperty == 28) {
			setDeformRatio(key[1], key[2], key[3]);
		} else if (animation.mProperty == 15) {
			setShadowOpacity(key[1]);
		} else if (animation.mProperty == 24) {
			setLightPower(key[1]);
		}
	}

	private void requestRender() {
		if (mSurface != null) {
			mSurface.getSlideManager().requestSlideRender();
		}
	}
}
