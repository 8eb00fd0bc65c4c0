/*
 * Holds the touch hook that a caller can install in front of page turning.
 */
package com.samsung.uieffect.pte;

import android.view.MotionEvent;

public interface PTEView {
	/**
	 * Sees every touch before the page-turn view. Returning true consumes it, and no page turns.
	 */
	public interface TouchListener {
		boolean onTouchEvent(MotionEvent e);
	}
}
