/*
 * Subclass of UnitedPTEView that sets the page region after the base layout pass. In ONE_PAGE mode
 * the region is the whole view; otherwise it is the right half. The slide create and destroy
 * overrides only call the base class and return true.
 */
package com.samsung.uieffect.pte.ebook;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.samsung.uieffect.pte.PTERenderer;
import com.samsung.uieffect.pte.UnitedPTEView;
import com.sec.android.sviengine.slide.SASlide;

public class PTEViewForEBook extends UnitedPTEView {
	
    SASlide mMainSlide = null;
	
	public PTEViewForEBook(Context context) 
	{
		super(context);
	}

	public PTEViewForEBook(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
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
	protected void relayOut() {
		super.relayOut();
		
        float pageX = 0;
        float pageY = 0;

        float pageWidth = 0;
        float pageHeight = 0;
        
        // Example: a 1200x800 view in any other page type gives origin (600,0) and size (600,800).
        // The float products are truncated to int when the Points are built.
        if (mPageType == PTERenderer.PageType.ONE_PAGE){
            pageWidth = mWidth;
            pageHeight = mHeight;
        }else {
            pageX = mWidth * (0.5f);
            
            pageWidth = mWidth * (0.5f);
            pageHeight = mHeight;
        }

        // Update page region
        setPageRegion(new Point((int) pageX, (int) pageY),
                new Point((int) pageWidth, (int) pageHeight));		
	}
}
