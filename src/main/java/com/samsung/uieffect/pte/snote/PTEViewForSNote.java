/*
 * View that adds an optional background slide behind the pages and switches the renderer type
 * around paging. A single tap in the hold-paging state selects the HQ type, and the end of a
 * paging animation selects SURC_NPTE_BOOK. The background slide is created the first time a
 * non-null image arrives, and relayOut resizes it.
 */
package com.samsung.uieffect.pte.snote;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.samsung.graphics.GLAnimation;
import com.samsung.uieffect.pte.UnitedPTERenderer;
import com.samsung.uieffect.pte.UnitedPTEView;
import com.sec.android.sviengine.slide.SASlide;

public class PTEViewForSNote extends UnitedPTEView {

	/**
	 * Stays null until setBGImage receives a non-null bitmap; nothing here removes it once
	 * created.
	 */
	private SASlide mBGSlide = null;
	
	public PTEViewForSNote(Context context) 
	{
		super(context);
		createAnimationListener();
	}

	public PTEViewForSNote(Context context, PageRenderingType type)
	{
		super(context, type);
		createAnimationListener();
	}

	public PTEViewForSNote(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		createAnimationListener();
	}

	public void setBGImage(Bitmap bgImage) {
		// Created at the current view size and inserted at child index 0 of mRootSlide.
		if(mBGSlide == null && bgImage != null) {
			mBGSlide = new SASlide();
			mBGSlide.setRegion(0, 0, (float) getWidth(), (float) getHeight());

			mRootSlide.addSlide(mBGSlide, 0);
		}

		// Once the slide exists, a null bgImage is passed to setImage rather than removing the
		// slide.
		if (mBGSlide != null)
		{
			mBGSlide.setImage(bgImage);
			mBGSlide.setZOrderType(0);
		}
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
	public boolean onSingleTapUp(MotionEvent e) {
		// The state is matched by its string form, and the HQ switch happens before the base
		// handler processes the tap.
		boolean isHoldState = "HoldPaging".equals(getPTEState().toString());
		if (isHoldState)
		{
			mRenderer.setPTEType(UnitedPTERenderer.PTEType.HQ);
		}
		
		return super.onSingleTapUp(e);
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
	
	@Override
	protected void relayOut() {
		super.relayOut();
		
		// Keeps the background sized to the view after each layout change.
		if(mBGSlide != null) {
			mBGSlide.setRegion(0, 0, (float) getWidth(), (float) getHeight());
		}
	}
	
	private void createAnimationListener() {
		mCustomPagingAnimationListener = new GLAnimation.AnimationListener() {
			public void animationStarted() {
			}

			public void animationEnded() {
				mRenderer.setPTEType(UnitedPTERenderer.PTEType.SURC_NPTE_BOOK);
			}
			
			public void firstRenderingFinished() {
			}
		};
	}
}
