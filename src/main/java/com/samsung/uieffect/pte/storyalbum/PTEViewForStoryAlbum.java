/*
 * View whose constructors each install a paging-animation listener that switches the renderer to
 * orthogonal mode when a paging animation ends. The other overrides only delegate to the base
 * class.
 */
package com.samsung.uieffect.pte.storyalbum;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.graphics.GLAnimation;
import com.samsung.uieffect.pte.UnitedPTEView;

public class PTEViewForStoryAlbum extends UnitedPTEView {
	public PTEViewForStoryAlbum(Context context) 
	{
		super(context);
		createAnimationListener();
	}

	public PTEViewForStoryAlbum(Context context, PageRenderingType type)
	{
		super(context, type);
		createAnimationListener();
	}

	public PTEViewForStoryAlbum(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		createAnimationListener();
	}	
	
	@Override
	protected boolean createSlide() {
		super.createSlide();

		return true;
	}
	
	
	@Override
	protected boolean destroySlide() 
    {
		super.destroySlide();

		return true;
	}	
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Runs after super(...) returns, so mCustomPagingAnimationListener is not yet set while the
	 * base constructor runs. The start and first-rendering callbacks do nothing.
	 */
	private void createAnimationListener() {
		mCustomPagingAnimationListener = new GLAnimation.AnimationListener() {
			public void animationStarted() {
			}

			public void animationEnded() {
				mRenderer.setOrthogonal(true);
			}
			
			public void firstRenderingFinished() {
			}
		};
	}
}
