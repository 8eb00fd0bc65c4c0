/*
 * Loader variant whose window has six slots for both load types, laid out around the current page:
 * the two pages before it, the page itself in slot 2, and the three pages after it. Its forward
 * and backward moves clamp the page to 1..mLastPage and return true, rather than refusing a move
 * that would leave the book.
 */
package com.samsung.uieffect.pte;

import android.graphics.Bitmap;

public class PageBitmapLoadTesterForEBook extends PageBitmapLoadTester {
	/**
	 * These are constant variables, so their values are inlined and already hold 6 when the parent
	 * constructor calls the overriding initPageBitmapList.
	 */
	private final int ONE_PAGE_BITMAP_COUNT = 6;
	private final int TWO_PAGE_BITMAP_COUNT = 6;
	private final boolean PAGE_ROLLING = false;
	
	public PageBitmapLoadTesterForEBook(Bitmap[] bitmapList,
			PageLoadType loadType) {
		super(bitmapList, loadType);
	}

	public PageBitmapLoadTesterForEBook(Bitmap[] bitmapList,
			PageLoadType loadType, int startpage) {
		super(bitmapList, loadType, startpage);
		mCurrentPage = startpage;
	}

	@Override
	public Boolean toNextPage() { 		
		// With mLastPage 5, page 4 and step 2, the page becomes 6 and is clamped to 5.
		mCurrentPage += getPageStep();
		if(mCurrentPage > mLastPage) {
			mCurrentPage = mLastPage;
		}
		
		fillPageBitmapList();
		
		return true;
	}
	
	@Override
	public Boolean toPrevPage() {		
		mCurrentPage -= getPageStep();
		if(mCurrentPage < 1) {
			mCurrentPage = 1;
		}
		
		fillPageBitmapList();

		return true;
	}
	
	@Override
	protected void fillPageBitmapList() {
		int currentPageIndex = mCurrentPage - 1;
		
		int prevPageIndex = currentPageIndex - 1;
		int secondPrevPageIndex = prevPageIndex - 1;
		
		int nextPageIndex = currentPageIndex + 1;
		int secondNextPageIndex = nextPageIndex + 1;
		int thirdNextPageIndex = secondNextPageIndex + 1;
		
		// Slot 2 is the only slot filled without a range check, so a page past the end is stopped
		// here.
		if(mCurrentPage > mLastPage) {
			throw new RuntimeException("current page is out of range");
		}
		
		synchronized(mPageBitmapList) {
			if(!checkIndexOutOfRange(secondPrevPageIndex)) {
				mPageBitmapList[0] = mBitmapList[secondPrevPageIndex];
			} else {
				mPageBitmapList[0] = null;
			}
			
			if(!checkIndexOutOfRange(prevPageIndex)) {
				mPageBitmapList[1] = mBitmapList[prevPageIndex];
			} else {
				mPageBitmapList[1] = null;
			}
			
			// With mLastPage 4 on page 4, slots 0 to 2 get bitmaps 1, 2 and 3, and slots 3 to 5
			// get null.
			mPageBitmapList[2] = mBitmapList[currentPageIndex];

			if(!checkIndexOutOfRange(nextPageIndex)) {
				mPageBitmapList[3] = mBitmapList[nextPageIndex];
			} else {
				mPageBitmapList[3] = null;
			}

			if(!checkIndexOutOfRange(secondNextPageIndex)) {
				mPageBitmapList[4] = mBitmapList[secondNextPageIndex];
			} else {
				mPageBitmapList[4] = null;
			}	

			if(!checkIndexOutOfRange(thirdNextPageIndex)) {
				mPageBitmapList[5] = mBitmapList[thirdNextPageIndex];
			} else {
				mPageBitmapList[5] = null;
			}	
		}
	}

	protected boolean checkIndexOutOfRange(int pageIndex) {
		// Returns true when the index is outside 0..mLastPage-1, so callers fill a slot only on
		// the negated result.
		if(pageIndex >= 0 && pageIndex < mLastPage) {
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void initPageBitmapList() {
		if(mPageBitmapList != null) return;
		
		if(mPageLoadType == PageLoadType.ONE_PAGE) {
			mPageBitmapCount  = ONE_PAGE_BITMAP_COUNT;
		}
		else {
			mPageBitmapCount  = TWO_PAGE_BITMAP_COUNT;
		}
		
		mPageBitmapList = new Bitmap[mPageBitmapCount];
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public void setPageStepForPTETest(int step) {
		// Unlike setPageStep, this leaves the current page as it is.
		mPageStepCount = step;
	}
}
