/*
 * Names the four animation kinds reported to listeners that take animation info.
 */
package com.samsung.graphics;

/**
 * Tells the AnimationListenerWithAniInfo which kind of animation started or ended.
 */
public class GLAnimationInfo {
	public enum AnimationType {
		PAGING_ANIM,
		DRAG_ANIM,
		HOLDING_ANIM,
		RELEASE_ANIM
	}
}
