/*
 * Holds a book of page bitmaps with a 1-based current page, and keeps a small fixed-size window
 * array, returned by getBitmapList, filled with the bitmaps around that page. The array
 * constructors copy the bitmaps, set the page range and allocate the window. The navigation
 * methods move mCurrentPage within 1..mLastPage and then refill the window while holding a lock on
 * the window array.
 */
package com.samsung.uieffect.pte;

import android.graphics.Bitmap;

public class PageBitmapLoadTester implements PageBitmapLoader {
	public enum PageLoadType {
		ONE_PAGE,
		TWO_PAGE
	}
	
	/**
	 * Window sizes chosen in initPageBitmapList: three slots for ONE_PAGE and six for TWO_PAGE.
	 */
	private final int ONE_PAGE_BITMAP_COUNT = 3;
	private final int TWO_PAGE_BITMAP_COUNT = 6;
	
	protected int mPageStepCount;
	
	protected Bitmap[] mBitmapList = null;
	
	protected PageLoadType mPageLoadType = PageLoadType.ONE_PAGE;
	
	protected int mPageBitmapCount;
	protected int mCurrentPage = 0;
	protected int mLastPage = 0;
	
	protected Bitmap[] mPageBitmapList;

	public PageBitmapLoadTester(PageLoadType loadType) {
		mPageStepCount = 2;
		mPageLoadType = loadType;		
	}
	
	public void setPageType(PageLoadType loadType) {
		mPageLoadType = loadType;
	}
	
	public PageBitmapLoadTester(Bitmap[] bitmapList, PageLoadType loadType) {
		// A null or empty array returns before any field is set, so both the bitmap array and the
		// window stay null.
		if(bitmapList == null) return;
		
		int bitmapCount = bitmapList.length;		
		
		if(bitmapCount == 0) return;
		
		mPageLoadType = loadType;		
		// Only the references are copied, into a new array, so a later change to a slot of the
		// caller's array does not reach this object.
		mBitmapList = new Bitmap[bitmapCount];
		
		for(int i = 0; i < bitmapCount; ++i) {
			mBitmapList[i] = bitmapList[i];
		}
		
		// Pages are 1-based and mLastPage is the bitmap count, so valid pages run from 1 to
		// bitmapCount.
		mCurrentPage = 1;
		mLastPage = bitmapCount;
		
		initPageBitmapList();
	}
	
	public PageBitmapLoadTester(Bitmap[] bitmapList, PageLoadType loadType, int startpage) {
		if(bitmapList == null) return;
		
		int bitmapCount = bitmapList.length;		
		
		if(bitmapCount == 0) return;
		
		mPageLoadType = loadType;		
		mBitmapList = new Bitmap[bitmapCount];
		
		for(int i = 0; i < bitmapCount; ++i) {
			mBitmapList[i] = bitmapList[i];
		}
		
		mCurrentPage = startpage;
		mLastPage = bitmapCount;
		
		initPageBitmapList();
	}
	
	public PageLoadType getPageLoadType() {
		return mPageLoadType;
	}
	
	public Bitmap[] getBitmapList() {
		return mPageBitmapList;
	}
	
	public Boolean toNextPage() { 
		// The page after the move must stay in the book. With step 2 and mLastPage 5, page 4 stays.
		if(mCurrentPage + mPageStepCount > mLastPage)
			return false;
		
		mCurrentPage += mPageStepCount;
		fillPageBitmapList();
		
		return true;
	}
	
	public Boolean toPrevPage() {
		// The page after the move must be at least 1: from page 2 with step 2 the call returns
		// false and nothing changes.
		if(mCurrentPage - mPageStepCount < 1)
			return false;
		
		mCurrentPage -= mPageStepCount;
		fillPageBitmapList();
		
		return true;	
	}
	
	public Boolean jumpPage(int page) {
		if(page < 1 || page > mLastPage)
			return false;
		
		mCurrentPage = page;
		fillPageBitmapList();
		
		return true;
	}
	
	public void setPageStep(int pagestep) {
	    // Changing the step sends the current page back to 1, but the window is not refilled until
	    // a navigation call or updatePage.
	    if(mPageStepCount != pagestep)
	        mCurrentPage = 1;
	    
		mPageStepCount = pagestep;
	}
	
	public int getPageStep() {
		return mPageStepCount;
	}
	
	public Boolean updatePage() {
		fillPageBitmapList();
		
		return true;
	}
	
	protected void fillPageBitmapList() {
		int currentPageIndex = mCurrentPage - 1;

		// The window starts two pages before the current one: for ONE_PAGE on page 1, slots 0 and
		// 1 get indices -2 and -1 (null) and slot 2 gets bitmap 0.
		int loadStartIndex = currentPageIndex - 2;
		int loadEndIndex = currentPageIndex + mPageBitmapCount - 1;
		
		int pageBitmapListIndex = 0;		
		
		synchronized(mPageBitmapList) {
			for(int i = loadStartIndex; i < loadEndIndex; ++i, ++pageBitmapListIndex) {
				// The loop range spans one more index than the window has slots, so this break
				// stops it once every slot is written.
				if(pageBitmapListIndex > mPageBitmapList.length - 1) break;
				
				// Indices before the first page or past the last page leave a null slot.
				if(i<0 || i>mLastPage-1) {
					mPageBitmapList[pageBitmapListIndex] = null;
					continue;
				}
				
				mPageBitmapList[pageBitmapListIndex] = mBitmapList[i];
			}
		}
	}
	
	protected void initPageBitmapList() {
		// The window is allocated only once, so a later setPageType does not resize it.
		if(mPageBitmapList != null) return;
		
		if(mPageLoadType == PageLoadType.ONE_PAGE) {
			mPageBitmapCount  = ONE_PAGE_BITMAP_COUNT;
		}
		else {
			mPageBitmapCount  = TWO_PAGE_BITMAP_COUNT;
		}
		
		mPageBitmapList = new Bitmap[mPageBitmapCount];
	}
	

}
