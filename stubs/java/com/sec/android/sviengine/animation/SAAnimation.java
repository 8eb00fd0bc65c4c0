/*
 * Stand-in for the slide engine's animations (com.sec.android.sviengine), which no registry
 * serves. An animation only keeps its timing; SASlide.startAnimation plays a set.
 */
package com.sec.android.sviengine.animation;

public class SAAnimation {
	public interface SAAnimationListener {
		void onAnimationStart(String tag);
		void onAnimationEnd(String tag);
		void onAnimationRepeat(String tag);
	}

	public int mDuration;
	public int mRepeatCount;
	public boolean mAutoReverse;
	public int mOffset;

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setRepeatCount(int count) {
		mRepeatCount = count;
	}

	public void setAutoReverse(boolean autoReverse) {
		mAutoReverse = autoReverse;
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}
}
