/*
 * View for three-slot paging (previous, current, next) that always uses the full view as its page
 * region and skips the base surface-change handling. setPageBitmaps checks the caller's array
 * length, copies its three entries into mPageBitmaps and passes that array to the base class. The
 * base therefore gets the same array instance on every call, with only its contents changed.
 */
package com.samsung.uieffect.pte.kobo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.samsung.uieffect.pte.UnitedPTEView;

public class PTEViewForKobo extends UnitedPTEView {	
	/**
	 * These are slot indexes into both mPageBitmaps and the caller's array, and each array must
	 * hold exactly PAGE_BITMAP_COUNT entries.
	 */
	private final int PAGE_BITMAP_COUNT = 3;
	private final int PREVIOUS_PAGE_INDEX = 0;
	private final int CURRENT_PAGE_INDEX = 1;
	private final int NEXT_PAGE_INDEX = 2;
	
    /**
     * Created once and reused by every setPageBitmaps call; only its slots are overwritten.
     */
    Bitmap[] mPageBitmaps = new Bitmap[PAGE_BITMAP_COUNT];
	
	public PTEViewForKobo(Context context) 
	{
		super(context);
	}

	public PTEViewForKobo(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public PTEViewForKobo(Context context, PageRenderingType type) 
	{
		super(context, type);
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
	
	// Overridden to skip the base implementation.
	@Override
	protected void surfaceChangedJob(SurfaceHolder holder, int format, int width,
			int height) {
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
		
        float pageX = 0;
        float pageY = 0;

        float pageWidth = 0;
        float pageHeight = 0;
        
        // No split for this view: the origin stays (0,0) and the region is mWidth by mHeight,
        // truncated to int.
        pageWidth = mWidth;
        pageHeight = mHeight;

        // Update page region
        setPageRegion(new Point((int) pageX, (int) pageY),
                new Point((int) pageWidth, (int) pageHeight));		
	}
	
	public void setPageBitmaps(Bitmap[] bitmaps) {
        // A wrong length throws before mPageBitmaps is touched, so the previously stored bitmaps
        // stay in place; a null array fails here with NullPointerException.
        if (bitmaps.length != PAGE_BITMAP_COUNT) {
        	throw new RuntimeException("[PTEViewForKobo]Length of bitmap array should be 3!!! ");	
        }
        
        for(int index=0;index<mPageBitmaps.length;index++) {
        	mPageBitmaps[index] = null;
        }
        
		mPageBitmaps[PREVIOUS_PAGE_INDEX] = bitmaps[PREVIOUS_PAGE_INDEX];
		mPageBitmaps[CURRENT_PAGE_INDEX] = bitmaps[CURRENT_PAGE_INDEX];
		mPageBitmaps[NEXT_PAGE_INDEX] = bitmaps[NEXT_PAGE_INDEX];
        
		super.setPageBitmaps(mPageBitmaps);
	}
	
	/**
	 * Works like the one-argument form but also passes the source rectangles on to the base class;
	 * their length is not checked here.
	 */
	public void setPageBitmaps(Bitmap[] bitmaps, Rect[] bitmapSrcRects) {
        if (bitmaps.length != PAGE_BITMAP_COUNT) {
        	throw new RuntimeException("[PTEViewForKobo]Length of bitmap array should be 3!!! ");	
        }

        for(int index=0;index<mPageBitmaps.length;index++) {
        	mPageBitmaps[index] = null;
        }
        
		mPageBitmaps[PREVIOUS_PAGE_INDEX] = bitmaps[PREVIOUS_PAGE_INDEX];
		mPageBitmaps[CURRENT_PAGE_INDEX] = bitmaps[CURRENT_PAGE_INDEX];
		mPageBitmaps[NEXT_PAGE_INDEX] = bitmaps[NEXT_PAGE_INDEX];
        
		super.setPageBitmaps(mPageBitmaps, bitmapSrcRects);
	}
}
