/*
 * Moves a window over a fixed bitmap list for three-slot paging. The 1-based mCurrentPage is moved
 * by getPageStep() and clamped to the range 1..mLastPage. fillPageBitmapList then copies the
 * neighbouring bitmaps into mPageBitmapList, using null where a neighbour falls outside the list.
 * initPageBitmapList must create that array before any fill, because the fill locks on it.
 */
package com.samsung.uieffect.pte.kobo;

import android.graphics.Bitmap;

import com.samsung.uieffect.pte.PageBitmapLoadTester;

public class PageBitmapLoadTesterForKobo extends PageBitmapLoadTester {
	private final int ONE_PAGE_BITMAP_COUNT = 3;  // Previous, Current, Next
	private final boolean PAGE_ROLLING = false;

	public PageBitmapLoadTesterForKobo(Bitmap[] bitmapList, PageLoadType pageLoadType) {
		super(bitmapList, pageLoadType);
	}

	@Override
	public Boolean toNextPage() {		
		mCurrentPage += getPageStep();
		
		// set current page back to max.
		if(mCurrentPage > mLastPage)
			mCurrentPage = mLastPage;
		
		fillPageBitmapList();

		return true;
	}

	@Override
	public Boolean toPrevPage() {	
		// Any result at or below zero is reset to page 1, so the current slot never points before
		// the first bitmap.
		mCurrentPage -= getPageStep();

		// set current page back to min.
		if(mCurrentPage <= 0)
			mCurrentPage = 1;
		
		fillPageBitmapList();
		
		return true;
	}

	@Override
	protected void fillPageBitmapList() {
		// Example: with mLastPage 5 and mCurrentPage 5, the indexes are 3, 4 and 5. Index 5 is >=
		// mLastPage, so the next slot becomes null.
		final int bitmapListIdx = mCurrentPage-1; // index is page num -1

		final int prevPageIndex = bitmapListIdx-1;
		final int currentPageIndex = bitmapListIdx;
		final int nextPageIndex = bitmapListIdx+1;
		
		if(mCurrentPage > mLastPage)
			throw new RuntimeException("current page is out of range");			

		// Holding the array's lock while writing all three slots lets code that locks the same
		// array read them as one consistent set.
		synchronized(mPageBitmapList)
		{
			// previous page
			if(!checkIndexOutOfRange(prevPageIndex))
				mPageBitmapList[0] = mBitmapList[prevPageIndex];
			else
				mPageBitmapList[0] = null;
			
			// current page
			mPageBitmapList[1] = mBitmapList[currentPageIndex];
		
			// next page
			if(!checkIndexOutOfRange(nextPageIndex))
				mPageBitmapList[2] = mBitmapList[nextPageIndex];
			else
				mPageBitmapList[2] = null;
		}
	}
	
	@Override
	protected void initPageBitmapList()
	{
		// The array is only created once; later calls keep the existing array and count.
		if(mPageBitmapList == null)
		{
			mPageBitmapCount = ONE_PAGE_BITMAP_COUNT;
			mPageBitmapList = new Bitmap[mPageBitmapCount];
		}
	}
	
	protected boolean checkIndexOutOfRange(int pageIndex)
	{
		// Valid indexes run from 0 to mLastPage-1, matching page numbers 1 to mLastPage.
		if(pageIndex < 0 || pageIndex >= mLastPage)
		{
			return true;
		}
		else
			return false;
	}
}
