/*
 * Groups three callback interfaces for animation progress that all share firstRenderingFinished
 * and differ in what the start and end callbacks receive: nothing, a
 * GLAnimationInfo.AnimationType, or, for the end callback only, a current page index and a
 * direction.
 */
package com.samsung.graphics;

public class GLAnimation {
    public static interface AnimationListener{
        public void firstRenderingFinished();
        public void animationStarted();
        public void animationEnded();
    }
    
    public static interface AnimationListenerWithAniInfo{
        public void firstRenderingFinished();
        public void animationStarted(GLAnimationInfo.AnimationType type);
        public void animationEnded(GLAnimationInfo.AnimationType type);
    }
    
    public static interface AnimationListenerWithPageInfo{
        public void firstRenderingFinished();
        public void animationStarted();
        public void animationEnded(int currentPageIndex, int direction);
    }
}
