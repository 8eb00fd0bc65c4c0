/*
 * Drives a three-slide page-turn effect on top of the sviengine slide API. The left, flip and
 * right slides live in mPages, and most of the work happens on the flip slide. The flip slide
 * takes a deform type from the PTE type and a deform direction from the turn and paging
 * directions. Touch positions are turned into 0..1 ratios from the geometry that relayOut stores,
 * and each run*Paging method feeds those ratios into keyframe animation sets. setViewContext must
 * come before createSlide and every run*Paging call, because they all build slides or animations
 * through mContext.
 */
package com.samsung.uieffect.pte;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.sec.android.sviengine.SVIContext;
import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.animation.SAAnimationSet;
import com.sec.android.sviengine.animation.SAKeyFrameAnimation;
import com.sec.android.sviengine.basetype.SAImage;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.basetype.SAVector3;
import com.sec.android.sviengine.glsurface.SAGLSurface;
import com.sec.android.sviengine.slide.SASlide;

/**
 * Expected order: construct on a thread that has a Looper, then setViewContext, createSlide,
 * relayOut, and then setPageRegions and setPageBitmaps. The paging methods are used after that.
 */
public class UnitedPTERenderer {
	/**
	 * General PTE type indication enum value
	 */
    public enum PTEType {
    	/**
    	 * getDeformType turns each value into the flip slide's deform code: HQ 1, SURC_PHYSIC_PAGE
    	 * 4, SURC_PHYSIC_BOOK 5, SURC_NPTE_PAGE 6 and SURC_NPTE_BOOK 7.
    	 */
    	HQ,
    	SURC_PHYSIC_PAGE,
    	SURC_PHYSIC_BOOK,
    	SURC_NPTE_PAGE,
    	SURC_NPTE_BOOK
    }
    
    /**
     * Combined with PagingDirection, this picks the flip slide's deform direction: forward gives 0
     * (horizontal) or 1 (vertical), and backward gives 2 or 3.
     */
    public enum PageTurnDirection {
    	FORWARD,
    	BACKWARD
    }

    public enum PagingDirection {
    	HORIZONTAL,
    	VERTICAL
    }
    
    /**
     * Only ONE_PAGE and TWO_PAGE are tested by name; any other value takes the non-ONE_PAGE
     * branches of setPageRegions and setPageBitmaps.
     */
    public enum PageType {
    	NONE,
    	ONE_PAGE,
    	TWO_PAGE
    }

    public final int MAX_PAGES 		= 3;
    
    /**
     * Slot indexes into mPages, which also offset the region and bitmap arrays. The left slide
     * sits one page width left of the other two.
     */
    public final 	int INDEX_PAGE_LEFT		= 0;
    public final 	int INDEX_PAGE_FLIP 	= 1;
    public final 	int INDEX_PAGE_RIGHT  	= 2;
    
    private PTEType mPTEType = PTEType.HQ;
    
    /**
     * Markers carried in the third deform component: each animation starts at its START value and
     * ends at its FINISH value (return 2 to 3, release 4 to 5, auto 6 to 7).
     */
    public static final float RETURN_ANIMATION_START_VALUE	= 2.0f;
    public static final float RETURN_ANIMATION_FINISH_VALUE	= 3.0f;
    public static final float RELEASE_ANIMATION_START_VALUE	= 4.0f;
    public static final float RELEASE_ANIMATION_FINISH_VALUE= 5.0f;
    public static final float AUTO_ANIMATION_START_VALUE	= 6.0f;
    public static final float AUTO_ANIMATION_FINISH_VALUE	= 7.0f;
    
    /**
     * The two steps of the tap sequence driven by mTapHandler: DOWN sets the page under the
     * finger, and UP, posted 40 ms later, runs the release animation.
     */
    public static final int MSG_TAP_DOWN 	= 1;
    public static final int MSG_TAP_UP 		= 2;
    
    /**
     * SHADOW_RADIUS is also the x shadow offset used for forward turns in setPageTurnDirection.
     */
    public static final float SHADOW_RADIUS = 15.0f;
    public static final float SHADOW_ALPHA 	= 0.4f;
    
    protected SAAnimation.SAAnimationListener 	mAnimationListener 	= null;

    /**
     * Each slot is filled by setViewContext and replaced by createSlide. The methods that do not
     * null-check will throw until then.
     */
    protected SASlide mPages[] = new SASlide[MAX_PAGES];

    /**
     * Set only by relayOut. getXRatio and getYRatio measure touches from these values, and until
     * then the page is treated as 1 by 1 at the origin.
     */
    protected float mOffsetX 		= 0f;
    protected float mOffsetY 		= 0f;
    
    protected float mWidth  		= 1f;
    protected float mHeight 		= 1f;
    /**
     * End x ratio for one-page forward turns in runAutoPaging and runReleasePaging. Other modes
     * end at 1.0.
     */
    protected float mOnePageTarget  = 1f;
    
    protected PageTurnDirection 	mPageTurnDirection = PageTurnDirection.FORWARD;
    protected PagingDirection 		mPageDirection = PagingDirection.HORIZONTAL;
    protected PageType 				mPageType = PageType.TWO_PAGE;
    /**
     * Applied to the flip back face in one-page mode; setPageBitmaps forces it off in two-page
     * mode.
     */
    protected boolean 				mIsBackPageClear = true;

    /**
     * When true, getXRatio uses the double-width, two-page mapping even in one-page mode. The tap
     * handler sets it to true for one-page backward turns.
     */
    protected boolean mBackwardDragging = false;
    protected boolean mBackwardSwitch = false;
    protected boolean mForwardSwitch = false;
    protected boolean mOnePageSixData = false;
    
    private 	SVIContext 		mContext;
    protected   Handler 		mTapHandler = null;
    /**
     * Passed as the duration of the release animation when a tap sequence finishes. The default is
     * 1000.
     */
    protected	int 			mTapPagingDuration = 1000;
    private 	SAGLSurface 	mSAGLSurface = null;
    
    /**
     * The touch phase passed as the third deform component by setCustomPaging.
     */
    protected static final float TOUCH_DOWN_ID = 0.0f;
    protected static final float TOUCH_MOVE_ID = 1.0f;
    protected static final float TOUCH_UP_ID   = 2.0f;

    public void setSAGLSurface(SAGLSurface glSurface){
    	this.mSAGLSurface = glSurface;
    }
    
    public void setPagingDuration(int duration) {
		mTapPagingDuration = duration;
	}
    
    /**
     * Starts the tap sequence by posting MSG_TAP_DOWN with the point. The handler later posts
     * MSG_TAP_UP itself, so one call gives the press and the release.
     */
    public void sendTapUp(SAPoint pos) {
    	Message msg = new Message();
    	msg.what = MSG_TAP_DOWN;
    	msg.obj = pos;
    	mTapHandler.sendMessage(msg);
    }
    
    /**
     * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
     * such a thread, and the messages are handled there.
     */
    public UnitedPTERenderer() {
    	mTapHandler = new Handler() {
        	@Override
			public void handleMessage(Message message) {
				SAPoint pos = (SAPoint) message.obj;
				switch (message.what) {
				case MSG_TAP_DOWN:
					// For backward turns the dragging mode is refreshed on both steps, so
					// getXRatio uses the two-page mapping only for one-page books.
					if (mPageTurnDirection != PageTurnDirection.FORWARD)
						setBackwardDragging(mPageType == PageType.ONE_PAGE);
					setCustomPaging(pos.mX, pos.mY, TOUCH_DOWN_ID);
					Message msg = new Message();
					msg.what = MSG_TAP_UP;
					msg.obj = pos;
					// The 40 ms delay lets the press pose be set before the release animation
					// starts from the same point.
					sendMessageDelayed(msg, 40);
					break;

				case MSG_TAP_UP:
					if (mPageTurnDirection != PageTurnDirection.FORWARD)
						setBackwardDragging(mPageType == PageType.ONE_PAGE);
					runReleasePaging(mTapPagingDuration, pos.mX, pos.mY);
					break;
					
				default:
					// Only the two tap codes are expected; any other `what` posted to this handler
					// throws.
					throw new AssertionError();
				}
			}        	
        };
    }
    
    /**
     * Only a real change updates the flip slide, and the null check lets the type be set before
     * createSlide.
     */
    public void setPTEType(PTEType pteType) {
    	if (mPTEType != pteType) {
	    	mPTEType = pteType;
	       	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
	    	if (pageSlide != null) {
	    		pageSlide.setDeformType(getDeformType());
	    	}
    	}
    }
    
    /**
     * The flag is stored even when no flip slide exists yet, so setPageBitmaps can apply it later.
     */
    public void setBackPageClear(boolean isClear) {
    	mIsBackPageClear = isClear;
    	
    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	if (pageSlide != null) {
    		pageSlide.setBackFaceImageClear(isClear);
    	}
    }
    
    public PTEType getPTEType() {
    	return mPTEType;
    }
    
    /**
     * Starts from 1 and replaces it with the code for the current type; see the table on PTEType.
     */
    public int getDeformType() {
    	int deformType = 1;
    	if (mPTEType == PTEType.HQ) {
    		deformType = 1;
		} else if (mPTEType == PTEType.SURC_PHYSIC_PAGE) {
			deformType = 4;
		} else if (mPTEType == PTEType.SURC_PHYSIC_BOOK) {
			deformType = 5;
		} else if (mPTEType == PTEType.SURC_NPTE_PAGE) {
			deformType = 6;
		} else if (mPTEType == PTEType.SURC_NPTE_BOOK) {
			deformType = 7;
		}
    	return deformType;
    }
    
    /**
     * The flip slide is updated only if it exists; the direction is stored either way. Forward
     * turns put the shadow SHADOW_RADIUS to the right, and backward turns put no offset.
     */
    public void setPageTurnDirection(PageTurnDirection direction) {
    	mPageTurnDirection = direction;
    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	boolean isVertical = (mPageDirection == PagingDirection.VERTICAL);
    	if (pageSlide != null) {
    		if(direction == PageTurnDirection.FORWARD) {
    			pageSlide.setDeformDirection(isVertical ? 1 : 0);
    			pageSlide.setShadowOffset(SHADOW_RADIUS, 0.0f);
    		} else {
    			pageSlide.setDeformDirection(isVertical ? 3 : 2);
    			pageSlide.setShadowOffset(0.0f, 0.0f);
    		}
    	}
    }
    
    public PageTurnDirection getPageTurnDirection() {
    	return mPageTurnDirection;
    }
    
    public PagingDirection getPageDirection() {
    	return mPageDirection;
    }
    
    /**
     * Uses the same direction table as setPageTurnDirection but leaves the shadow offset alone.
     */
    public void setPageDirection(PagingDirection direction) {
    	mPageDirection = direction;
    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	boolean isReverse = (mPageTurnDirection == PageTurnDirection.BACKWARD);
    	if (pageSlide != null){
    		if (direction == PagingDirection.HORIZONTAL) {
    			pageSlide.setDeformDirection(isReverse ? 2 : 0);
    		} else {
    			pageSlide.setDeformDirection(isReverse ? 3 : 1);
    		}
    	}
    }
    
    /**
     * See mOnePageTarget for where this ratio is used.
     */
    public void setOnePageTarget(float targetRatio) {
    	mOnePageTarget = targetRatio;
    }
    
    public void setPageType(PageType type) {
    	mPageType = type;
    }

    public void setBackwardDragging(boolean value) {
    	mBackwardDragging = value;
    }
    
    public void setBackwardSwitch(boolean value) {
    	mBackwardSwitch = value;
    }

    public boolean getBackwardSwitch() {
    	return mBackwardSwitch;
    }
    
    public void setForwardSwitch(boolean value) {
    	mForwardSwitch = value;
    }
    
    public boolean getForwardSwitch() {
    	return mForwardSwitch;
    }
    
	/**
	 * Sets the texture regions of the pages.<p>
	 * In one-page mode, six regions mean the data starts at index 1.
	 */    
    public void setPageRegions(Rect[] rects) {
		// One-page mode fills only the flip and right slides, and the flip front and back share
		// one region. Two-page mode fills all four faces. Null entries leave that face's region
		// unchanged.
		Rect region = null;
		if(mPageType == PageType.ONE_PAGE) {
			int defIndex = 0;
			// With six regions, one-page data starts at index 1. For example, forward then reads
			// the flip from rects[2] and the right page from rects[3]; with any other length it
			// reads rects[1] and rects[2].
			if (rects.length == 6) {
				defIndex = 1;
			}
			
			if(mPageTurnDirection == PageTurnDirection.FORWARD) {
				region = rects[defIndex + INDEX_PAGE_FLIP];
				if (region != null) {
					mPages[INDEX_PAGE_FLIP].setTextureRegion(region.left, region.top, region.width(), region.height());
					mPages[INDEX_PAGE_FLIP].setBackFaceTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[defIndex + INDEX_PAGE_RIGHT];
				if (region != null) {
					mPages[INDEX_PAGE_RIGHT].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
			} else {
				// A backward one-page turn curls the current page back, so the flip slide takes
				// the first region and the right slide the next one.
				region = rects[defIndex + INDEX_PAGE_LEFT + 0];
				if (region != null) {
					mPages[INDEX_PAGE_FLIP].setTextureRegion(region.left, region.top, region.width(), region.height());
					mPages[INDEX_PAGE_FLIP].setBackFaceTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[defIndex + INDEX_PAGE_LEFT + 1];
				if (region != null) {
					mPages[INDEX_PAGE_RIGHT].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
			}
		} else {
			// Two-page forward reads rects[2] to rects[5] in the order left, flip front, flip back
			// and right, so the array needs at least six entries. Backward reads rects[0] to
			// rects[3].
			mPages[INDEX_PAGE_LEFT].setHidden(false);
			if(mPageTurnDirection == PageTurnDirection.FORWARD) {
				region = rects[INDEX_PAGE_LEFT + 2];
				if (region != null) {
					mPages[INDEX_PAGE_LEFT].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[INDEX_PAGE_LEFT + 3];
				if (region != null) {
					mPages[INDEX_PAGE_FLIP].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[INDEX_PAGE_LEFT + 4];
				if (region != null) {
					mPages[INDEX_PAGE_FLIP].setBackFaceTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[INDEX_PAGE_LEFT + 5];
				if (region != null) {
					mPages[INDEX_PAGE_RIGHT].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
			} else {
				region = rects[INDEX_PAGE_LEFT + 0];
				if (region != null) {
					mPages[INDEX_PAGE_LEFT].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[INDEX_PAGE_LEFT + 1];
				if (region != null) {
					mPages[INDEX_PAGE_FLIP].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[INDEX_PAGE_LEFT + 2];
				if (region != null) {
					mPages[INDEX_PAGE_FLIP].setBackFaceTextureRegion(region.left, region.top, region.width(), region.height());
				}
				region = rects[INDEX_PAGE_LEFT + 3];
				if (region != null) {
					mPages[INDEX_PAGE_RIGHT].setTextureRegion(region.left, region.top, region.width(), region.height());
				}
			}
		}
    }
    
    /**
     * Restores the PTE renderer.<p>
     * Clears the front and back images of all pages.
     */
    public void restore() {
    	// Assumes all three slides exist; only the images are dropped, and visibility and regions
    	// stay as they are.
    	for (int i = 0; i < MAX_PAGES; i++) {
    		mPages[i].setImage((SAImage)null);
	    	mPages[i].setBackFaceImage((SAImage)null);
    	}
    }
    
	/** 
	* Sets the page images.<p>
	* In one-page mode, six bitmaps mean the data starts at index 1.
	*/
    public void setPageBitmaps(Bitmap[] bitmaps) {
    	// A null array leaves the slides untouched; a short array throws
    	// ArrayIndexOutOfBoundsException at the first missing index.
    	if (bitmaps == null)
    		return;
    	
    	mPages[INDEX_PAGE_LEFT].setHidden(false);
    	mPages[INDEX_PAGE_FLIP].setHidden(false);
    	mPages[INDEX_PAGE_RIGHT].setHidden(false);
    	
    	// In two-page mode the flip back face always shows its own bitmap, whatever
    	// setBackPageClear was given.
    	if (mPageType == PageType.TWO_PAGE) {
    		mPages[INDEX_PAGE_FLIP].setBackFaceImageClear(false);
    	} else {
    		mPages[INDEX_PAGE_FLIP].setBackFaceImageClear(mIsBackPageClear);
    	}
    	
    	// Set to true for the two-page layout and then turned off again in the one-page branch,
    	// where the back face reuses the front bitmap.
    	mPages[INDEX_PAGE_FLIP].setBackFaceImageFlip(true);
    	
    	if(mPageType == PageType.ONE_PAGE) {
			int defIndex = 0;
			if (bitmaps.length == 6) {
				defIndex = 1;
			}
			
    		mPages[INDEX_PAGE_FLIP].setBackFaceImageFlip(false);
    		if(mPageTurnDirection == PageTurnDirection.FORWARD) {
				// One-page mode has no left page, so its image is cleared and the slide is hidden
				// again right after being shown above.
				mPages[INDEX_PAGE_LEFT].setImage((SAImage)null);
				mPages[INDEX_PAGE_LEFT].setHidden(true);
				mPages[INDEX_PAGE_FLIP].setImage(bitmaps[defIndex + INDEX_PAGE_FLIP]);
				mPages[INDEX_PAGE_FLIP].setBackFaceImage(bitmaps[defIndex + INDEX_PAGE_FLIP]);
				mPages[INDEX_PAGE_RIGHT].setImage(bitmaps[defIndex + INDEX_PAGE_RIGHT]);
    		} else {
    			mPages[INDEX_PAGE_LEFT].setImage((SAImage)null);
    			mPages[INDEX_PAGE_LEFT].setHidden(true);
    			mPages[INDEX_PAGE_FLIP].setImage(bitmaps[defIndex + INDEX_PAGE_LEFT + 0]);
    			mPages[INDEX_PAGE_FLIP].setBackFaceImage(bitmaps[defIndex + INDEX_PAGE_LEFT + 0]);
				mPages[INDEX_PAGE_RIGHT].setImage(bitmaps[defIndex + INDEX_PAGE_LEFT + 1]);
    		}
		} else {
			if(mPageTurnDirection == PageTurnDirection.FORWARD) {
				// Uses the same index layout as setPageRegions: forward takes bitmaps[2] to
				// bitmaps[5], and backward takes bitmaps[0] to bitmaps[3].
				mPages[INDEX_PAGE_LEFT].setImage(bitmaps[INDEX_PAGE_LEFT + 2]);
				mPages[INDEX_PAGE_FLIP].setImage(bitmaps[INDEX_PAGE_LEFT + 3]);
				mPages[INDEX_PAGE_FLIP].setBackFaceImage(bitmaps[INDEX_PAGE_LEFT + 4]);
				mPages[INDEX_PAGE_RIGHT].setImage(bitmaps[INDEX_PAGE_LEFT + 5]);
			} else {
				mPages[INDEX_PAGE_LEFT].setImage(bitmaps[INDEX_PAGE_LEFT + 0]);
				mPages[INDEX_PAGE_FLIP].setImage(bitmaps[INDEX_PAGE_LEFT + 1]);
				mPages[INDEX_PAGE_FLIP].setBackFaceImage(bitmaps[INDEX_PAGE_LEFT + 2]);
				mPages[INDEX_PAGE_RIGHT].setImage(bitmaps[INDEX_PAGE_LEFT + 3]);
			}    		
		} 
    }
    
    /**
     * Replaces the slides made in setViewContext with slides added to rootSlide, then gives the
     * flip slide its look. The result is always true.
     */
    public boolean createSlide(SASlide rootSlide) {
    	float color_white[] = { 1, 1, 1, 1 };
    	float color_black[] = { 0, 0, 0, 1 };
    	float color_shadow[] = { 0, 0, 0, SHADOW_ALPHA };

    	for (int n = 0; n < MAX_PAGES; n++) {
			// mWidth and mHeight are still 1 unless relayOut ran earlier, and relayOut resizes the
			// slides later. Every slide starts hidden until setPageBitmaps shows it.
			mPages[n] = mContext.createSASlide(0, 0, 0.0f, 0.0f, mWidth, mHeight, color_white);
			mPages[n].setHidden(true);
			mPages[n].setPivotPoint(0.0f, 0.0f);
			mPages[n].setBackgroundColor(color_black);
			rootSlide.addSlide(mPages[n]);
		}

    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	
		pageSlide.setLightPower(0.0f);
		pageSlide.setOrthogonal(true);
		pageSlide.setDeformType(getDeformType());
		// Direction 0 is the forward horizontal code, so a call to setPageTurnDirection or
		// setPageDirection is needed to apply other stored settings. The shadow offset below is
		// likewise 0 until setPageTurnDirection sets it.
		pageSlide.setDeformDirection(0);

		// the math based deform types (6, 7) keep their default deform ratio
		if (getDeformType() != 6  &&
				getDeformType() != 7) {
			pageSlide.setDeformRatio(0f, 0.2f, 0f);
		}
		pageSlide.setOpacity(1.0f);
		// The three slides share the size given here; the setZOrderType value applies only to the
		// flip slide.
		pageSlide.setZOrderType(2);
		pageSlide.setShadowColor(color_shadow);
		pageSlide.setShadowRadius(SHADOW_RADIUS);
		pageSlide.setShadowOffset(0.0f, 0.0f);
		
    	return true;
    }
    
    public void setOrthogonal(boolean isOrthogonal) {
    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	if (pageSlide != null) {
    		pageSlide.setOrthogonal(isOrthogonal);
    	}
    }
    
    /**
     * Slots that are still null are skipped. The references stay in mPages, so later calls still
     * reach the removed slides. The result is always true.
     */
    public boolean destroySlide(SASlide rootSlide) {
    	for (int n = 0; n < MAX_PAGES; n++)
    	{
    		if (mPages[n] != null) {
    			mPages[n].setImage((SAImage)null);
        		rootSlide.removeSlide(mPages[n]);
    		}
    	}
    	return true;
    }
    
    public boolean isTwoPage() {
    	return mPageType == PageType.TWO_PAGE;
    }
    
    public float getXRatio(float targetX) {
    	// The two-page mapping measures x from the left page's edge (mOffsetX - mWidth) across two
    	// widths. For example, with offset 100 and width 200, a touch at 200 gives x = 300 and a
    	// ratio of 1 - 300/400 = 0.25.
    	float x = targetX - (isTwoPage() || mBackwardDragging ? (mOffsetX - mWidth) : mOffsetX);

		float xRatio = (isTwoPage() || mBackwardDragging)? (1.0f - x / (2.0f * mWidth)) : 
														   (1.0f - x / mWidth);
		
		// After clamping, a touch at the right edge (300 above) gives 0 and one at the far left
		// edge (-100) gives 1.
		if (xRatio < 0) {
			xRatio = 0f;
		} else if (xRatio > 1) {
			xRatio = 1f;
		}
		
		// Backward turns mirror the ratio, so for them the left side maps near 0.
		if(mPageTurnDirection == PageTurnDirection.BACKWARD) {
			xRatio = 1.0f - xRatio;
		}
		
		// One-page results are halved into 0..0.5. In the example above, one-page gives x = 100, a
		// ratio of 0.5 and a result of 0.25.
		return (isTwoPage() || mBackwardDragging) ? xRatio : (xRatio * 0.5f);
    }
    
    public float getYRatio(float targetY) {
    	// Only the lower bound is clamped. With offset 50 and height 400, a touch at 450 gives 1.0
    	// and one at 650 gives 1.5.
    	float yRatio = ((targetY - mOffsetY) / mHeight) ;
		if (yRatio < 0) {
			yRatio = 0f;
		}
		
		return yRatio;
    }

    public void runDragPaging(int duration, float targetX, float targetY) {
    	// Goes through the same delayed tap sequence as sendTapUp, which releases with
    	// mTapPagingDuration.
    	SAPoint pos = new SAPoint(targetX, targetY);
    	sendTapUp(pos);
    }
    
	public void setBackFaceImageFlip(boolean isFlip) {
    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	// No null check: this needs the slides from setViewContext or createSlide.
    	pageSlide.setBackFaceImageFlip(isFlip);
    }    
    
    public void runAutoPaging(int duration, float targetY) {
    	// No finger x is used: the auto turn always starts from x 0 at the touched height.
    	float yRatio = getYRatio(targetY);

    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

    	// Backward one-page turns end at 1.0 like two-page turns; only forward one-page turns stop
    	// at mOnePageTarget.
    	boolean isOnePage = mPageType == PageType.ONE_PAGE && mPageTurnDirection == PageTurnDirection.FORWARD;

		int offset = 0, count = 0;
		
		/*
		 * Animation Set Setting for PTE
		 */
		SAAnimationSet aniSet = mContext.createSAAnimationSet();
		// The set and all three child animations share the same duration and offset, with no
		// repeats, so their key times line up.
		aniSet.setAnimationSetInterpolator(3);
		aniSet.setDuration(duration);
		aniSet.setOffset(offset);
		aniSet.setRepeatCount(count);
		aniSet.setAutoReverse(false);

		// The integer passed to createSAKeyFrameAnimation picks the animated property; the same
		// 15, 28 and 24 are used by every run*Paging method.
		SAKeyFrameAnimation keyShadowOpacityAni = mContext.createSAKeyFrameAnimation(15);
		keyShadowOpacityAni.setDuration(duration);
		keyShadowOpacityAni.setRepeatCount(0);
		keyShadowOpacityAni.setAutoReverse(false);
		keyShadowOpacityAni.setOffset(offset);

		// between key times 0 and 0.3, value stays at 0.
		keyShadowOpacityAni.addKeyProperty(0.0f, 0.0f);
		// between key times 0.3 and 0.4, value changes from 0 to 1.
		keyShadowOpacityAni.addKeyProperty(0.3f, 0.0f);
		keyShadowOpacityAni.addKeyProperty(0.4f, 1.0f);
		// from key time 0.4 to the end, value changes from 1 to 0.
		keyShadowOpacityAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyShadowOpacityAni);

		SAKeyFrameAnimation keyDeformRatioAni = mContext.createSAKeyFrameAnimation(28);
		keyDeformRatioAni.setDuration(duration);
		keyDeformRatioAni.setRepeatCount(0);
		keyDeformRatioAni.setAutoReverse(false);
		keyDeformRatioAni.setOffset(offset);
		// at the start, x is at the edge and y follows the given position.
		keyDeformRatioAni.addKeyProperty(0.0f, new SAVector3(0f, yRatio, AUTO_ANIMATION_START_VALUE));
		// finally, x goes to the target position and y goes to 0.7f.
		keyDeformRatioAni.addKeyProperty(1.0f, new SAVector3(isOnePage ? mOnePageTarget : 1.0f, 0.7f, AUTO_ANIMATION_FINISH_VALUE));
		aniSet.addAnimation(keyDeformRatioAni);

		SAKeyFrameAnimation keyLightPowerAni = mContext.createSAKeyFrameAnimation(24);
		keyLightPowerAni.setDuration(duration);
		keyLightPowerAni.setRepeatCount(0);
		keyLightPowerAni.setAutoReverse(false);
		keyLightPowerAni.setOffset(offset);
		// at the start, the light power is off.
		keyLightPowerAni.addKeyProperty(0.0f, 0.0f);
		// it rises from 0 to 1 until key time 0.3.
		keyLightPowerAni.addKeyProperty(0.3f, 1.0f);
		// no changes in light power till key time 0.7.
		keyLightPowerAni.addKeyProperty(0.7f, 1.0f);
		// light power gets reset to 0.
		keyLightPowerAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyLightPowerAni);

		// The listener is attached to the whole set, so callers see one animation even though it
		// has three parts.
		aniSet.setListener(mAnimationListener);

		pageSlide.startAnimation(aniSet);
    }
    
    /**
     * Forward gives the same pose that runReturnPaging ends on (0, 0.5, return finish), so an
     * instant reset matches a completed return.
     */
    public void resetPage(boolean isForward) {
		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		// Forward puts x at 0 and backward at 1, with y and the phase where the return animation
		// ends. Light and shadow are switched off without animation.
		pageSlide.setDeformRatio((isForward ? 0.0f : 1.f), 0.5f, RETURN_ANIMATION_FINISH_VALUE);
		pageSlide.setLightPower(0.0f);
		pageSlide.setShadowOpacity(0.0f);
    }
    
    public void runReleasePaging(int duration, float targetX, float targetY) {
		// The release starts exactly where the finger left the page, so the handoff from
		// setCustomPaging shows no jump.
		float xRatio = getXRatio(targetX);
		float yRatio = getYRatio(targetY);

		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		int offset = 0, count = 0;

		// Decides whether x ends at mOnePageTarget or at 1.0, the same way as in runAutoPaging.
		boolean isOnePage = mPageType == PageType.ONE_PAGE && mPageTurnDirection == PageTurnDirection.FORWARD;

		/*
		 * Animation Set Setting for PTE
		 */
		SAAnimationSet aniSet = mContext.createSAAnimationSet();
		aniSet.setAnimationSetInterpolator(3);
		aniSet.setDuration(duration);
		aniSet.setOffset(offset);
		aniSet.setRepeatCount(count);
		aniSet.setAutoReverse(false);

		SAKeyFrameAnimation keyDeformRatioAni = mContext.createSAKeyFrameAnimation(28);
		keyDeformRatioAni.setDuration(duration);
		keyDeformRatioAni.setRepeatCount(0);
		keyDeformRatioAni.setAutoReverse(false);
		keyDeformRatioAni.setOffset(offset);
		// at the start, keeping finger position value.
		keyDeformRatioAni.addKeyProperty(0.0f, new SAVector3(xRatio, yRatio, RELEASE_ANIMATION_START_VALUE));
		// Finally, x axis value goes to the target and y axis value
		// gets reduced to a twentieth.
		keyDeformRatioAni.addKeyProperty(1.0f, new SAVector3(isOnePage ? mOnePageTarget : 1.0f, yRatio / 20.0f, RELEASE_ANIMATION_FINISH_VALUE));
		// The y ratio ends at one twentieth of the start; for example, 0.6 ends at 0.03.
		aniSet.addAnimation(keyDeformRatioAni);

		SAKeyFrameAnimation keyShadowOpacityAni = mContext.createSAKeyFrameAnimation(15);
		keyShadowOpacityAni.setDuration(duration);
		keyShadowOpacityAni.setRepeatCount(0);
		keyShadowOpacityAni.setAutoReverse(false);
		keyShadowOpacityAni.setOffset(offset);

		// between key times 0 and 0.3, value stays at 0.
		keyShadowOpacityAni.addKeyProperty(0.0f, 0.0f);
		// between key times 0.3 and 0.4, value changes from 0 to 1.
		keyShadowOpacityAni.addKeyProperty(0.3f, 0.0f);
		keyShadowOpacityAni.addKeyProperty(0.4f, 1.0f);
		// between key times 0.4 and 1, value changes from 1 to 0.
		keyShadowOpacityAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyShadowOpacityAni);

		SAKeyFrameAnimation keyLightPowerAni = mContext.createSAKeyFrameAnimation(24);
		keyLightPowerAni.setDuration(duration);
		keyLightPowerAni.setRepeatCount(0);
		keyLightPowerAni.setAutoReverse(false);
		keyLightPowerAni.setOffset(offset);

		// at the start, the light power will be on.
		keyLightPowerAni.addKeyProperty(0.0f, 1.0f);
		// till key time 0.7, the light power will not change.
		keyLightPowerAni.addKeyProperty(0.7f, 1.0f);
		// at the end, the light power will be set to off.
		keyLightPowerAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyLightPowerAni);

		aniSet.setListener(mAnimationListener);

		pageSlide.startAnimation(aniSet);
    }
    
    public void runReturnPaging(int duration, float targetX, float targetY) {
		// The return animation runs the page back from the finger pose to the rest pose, with x 0
		// and y 0.5, and carries the return phase markers.
		float xRatio = getXRatio(targetX);
		float yRatio = getYRatio(targetY);

		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		int offset = 0, count = 0;

		/*
		 * Animation Set Setting for PTE
		 */
		SAAnimationSet aniSet = mContext.createSAAnimationSet();
		aniSet.setAnimationSetInterpolator(3);
		aniSet.setDuration(duration);
		aniSet.setOffset(offset);
		aniSet.setRepeatCount(count);
		aniSet.setAutoReverse(false);

		SAKeyFrameAnimation keyDeformRatioAni = mContext.createSAKeyFrameAnimation(28);
		keyDeformRatioAni.setDuration(duration);
		keyDeformRatioAni.setRepeatCount(0);
		keyDeformRatioAni.setAutoReverse(false);
		keyDeformRatioAni.setOffset(offset);
		// at the start, keeping finger position value. 
		keyDeformRatioAni.addKeyProperty(0.0f, new SAVector3(xRatio, yRatio, RETURN_ANIMATION_START_VALUE));
		// Finally, x axis value goes to 0 and y axis value goes to 0.5f  
		keyDeformRatioAni.addKeyProperty(1.0f, new SAVector3(0.0f, 0.5f, RETURN_ANIMATION_FINISH_VALUE));
		aniSet.addAnimation(keyDeformRatioAni);

		// till key time 0.3, shadow value is not changing.
		SAKeyFrameAnimation keyShadowOpacityAni = mContext.createSAKeyFrameAnimation(15);
		keyShadowOpacityAni.setDuration(duration);
		keyShadowOpacityAni.setRepeatCount(0);
		keyShadowOpacityAni.setAutoReverse(false);
		keyShadowOpacityAni.setOffset(offset);

		// in between key times 0 and 0.3, the value remains 0.
		keyShadowOpacityAni.addKeyProperty(0.0f, 0.0f);
		// from key time 0.3 to 0.4, the value changes from 0 to 1.
		keyShadowOpacityAni.addKeyProperty(0.3f, 0.0f);
		keyShadowOpacityAni.addKeyProperty(0.4f, 1.0f);
		// from key time 0.4 to 1.0, the value changes from 1 to 0.
		keyShadowOpacityAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyShadowOpacityAni);

		SAKeyFrameAnimation keyLightPowerAni = mContext.createSAKeyFrameAnimation(24);
		keyLightPowerAni.setDuration(duration);
		keyLightPowerAni.setRepeatCount(0);
		keyLightPowerAni.setAutoReverse(false);
		keyLightPowerAni.setOffset(offset);

		// at the start, light power will be 1.
		keyLightPowerAni.addKeyProperty(0.0f, 1.0f);
		// till key time 0.7, this value stays at 1.
		keyLightPowerAni.addKeyProperty(0.7f, 1.0f);
		// Light power falls from 1 to 0 over the last 30 percent of the animation, so the page
		// ends unlit.
		keyLightPowerAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyLightPowerAni);

		aniSet.setListener(mAnimationListener);

		pageSlide.startAnimation(aniSet);
    }
    
    public void runAttachPaging(int duration, float targetX, float targetY) {
		// The reverse of the return animation: it lifts the page from its rest pose to the finger
		// position.
		float xRatio = getXRatio(targetX);
		float yRatio = getYRatio(targetY);

		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		int offset = 0, count = 0;

		/*
		 * Animation Set Setting for PTE
		 */
		SAAnimationSet aniSet = mContext.createSAAnimationSet();
		aniSet.setAnimationSetInterpolator(3);
		aniSet.setDuration(duration);
		aniSet.setOffset(offset);
		aniSet.setRepeatCount(count);
		aniSet.setAutoReverse(false);

		SAKeyFrameAnimation keyDeformRatioAni = mContext.createSAKeyFrameAnimation(28);
		keyDeformRatioAni.setDuration(duration);
		keyDeformRatioAni.setRepeatCount(0);
		keyDeformRatioAni.setAutoReverse(false);
		keyDeformRatioAni.setOffset(offset);
		// starts at the edge and ends at the finger position. 
		keyDeformRatioAni.addKeyProperty(0.0f, new SAVector3(0.0f, 0.5f, 0.0f));
		// The third component ends at 1.0, the TOUCH_MOVE_ID value, rather than at one of the
		// animation phase constants.
		keyDeformRatioAni.addKeyProperty(1.0f, new SAVector3(xRatio, yRatio, 1.0f));
		aniSet.addAnimation(keyDeformRatioAni);

		// till key time 0.3, shadow value is not changing.
		SAKeyFrameAnimation keyShadowOpacityAni = mContext.createSAKeyFrameAnimation(15);
		keyShadowOpacityAni.setDuration(duration);
		keyShadowOpacityAni.setRepeatCount(0);
		keyShadowOpacityAni.setAutoReverse(false);
		keyShadowOpacityAni.setOffset(offset);

		// in between key times 0 and 0.3, the value remains 0.
		keyShadowOpacityAni.addKeyProperty(0.0f, 0.0f);
		// from key time 0.3 to 0.4, the value changes from 0 to 1.
		keyShadowOpacityAni.addKeyProperty(0.3f, 0.0f);
		keyShadowOpacityAni.addKeyProperty(0.4f, 1.0f);
		// from key time 0.4 to 1.0, the value changes from 1 to 0.
		keyShadowOpacityAni.addKeyProperty(1.0f, 0.0f);
		aniSet.addAnimation(keyShadowOpacityAni);

		SAKeyFrameAnimation keyLightPowerAni = mContext.createSAKeyFrameAnimation(24);
		keyLightPowerAni.setDuration(duration);
		keyLightPowerAni.setRepeatCount(0);
		keyLightPowerAni.setAutoReverse(false);
		keyLightPowerAni.setOffset(offset);

		keyLightPowerAni.addKeyProperty(0.0f, 0.0f);
		keyLightPowerAni.addKeyProperty(0.3f, 1.0f);
		// Unlike the other animations, light power stays at 1 at the end, because the page is left
		// lifted under the finger.
		keyLightPowerAni.addKeyProperty(1.0f, 1.0f);
		aniSet.addAnimation(keyLightPowerAni);

		aniSet.setListener(mAnimationListener);

		pageSlide.startAnimation(aniSet);
    }
   
    /**
     * Shows the page at the touch point at once, with full shadow and light, tagged as
     * TOUCH_UP_ID.
     */
    public void setCustomPaging(float targetX, float targetY) {
		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		float xRatio = getXRatio(targetX);
		float yRatio = getYRatio(targetY);
		
		pageSlide.setDeformRatio(xRatio, yRatio, TOUCH_UP_ID);
		pageSlide.setShadowOpacity(1.0f);
		pageSlide.setLightPower(1.0f);
    }

    /**
     * The third deform component carries either a touch phase (0 to 2) here or an animation phase
     * (2 to 7) from the run*Paging methods.
     */
    public void setCustomPaging(float targetX, float targetY, float eventID) {
		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		float xRatio = getXRatio(targetX);
		float yRatio = getYRatio(targetY);

		pageSlide.setDeformRatio(xRatio, yRatio, eventID);
		pageSlide.setShadowOpacity(1.0f);
		pageSlide.setLightPower(1.0f);
    }    
    
    /**
     * Reports only the flip slide's animation, which is the one every run*Paging method starts.
     */
    public boolean isAnimating() {
		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
		return pageSlide.isAnimating();
    }
    
    public void setResetPaging() {
		SASlide pageSlide = mPages[INDEX_PAGE_FLIP];

		// The reset pose uses the four-argument setDeformRatio overload, and light and shadow are
		// switched off at once.
		pageSlide.setDeformRatio(0, 0, 3, 1);
		pageSlide.setLightPower(0.0f);
		pageSlide.setShadowOpacity(0.0f);
    }
    
    public int checkPageStatusForPagingSlide() {
		// The status comes from the slide manager of the surface holding the flip slide, so the
		// slide must already be attached.
		return mPages[INDEX_PAGE_FLIP].getSurface().getSlideManager().checkPageStatusForEBook(mPages[INDEX_PAGE_FLIP]);
    }
    
    /**
     * Lays out the pages in the given region.
     * @param offsetX the origin x value
     * @param offsetY the origin y value (if equal with top of screen, the value is 0) 
     * @param width the width of the region
     * @param height the height of the region
     */
    
    public void relayOut(float offsetX, float offsetY, float width, float height) {
    	// These values are the frame used by getXRatio and getYRatio for every later touch.
    	mOffsetX = offsetX;
    	mOffsetY = offsetY;
    	mWidth   = width;
    	mHeight  = height;

    	SASlide leftSlide = mPages[INDEX_PAGE_LEFT];
    	SASlide pageSlide = mPages[INDEX_PAGE_FLIP];
    	SASlide rightSlide = mPages[INDEX_PAGE_RIGHT];
    	
    	final int TRICK_DURATION = 1;
    	// The left slide sits one width to the left of the origin, and the flip and right slides
    	// overlap at the origin. This matches the two-width span in getXRatio.
    	leftSlide.setRegion(mOffsetX - mWidth, mOffsetY, mWidth, mHeight, TRICK_DURATION);
    	pageSlide.setRegion(mOffsetX, mOffsetY, mWidth, mHeight, TRICK_DURATION);
    	rightSlide.setRegion(mOffsetX, mOffsetY, mWidth, mHeight, TRICK_DURATION);

    	// All three slides stay hidden after a relayout until setPageBitmaps shows them again.
    	leftSlide.setHidden(true);
    	pageSlide.setHidden(true);
    	rightSlide.setHidden(true);

    	// The shadow is faded out over the same one-unit duration as the region change.
    	pageSlide.setShadowOpacity(0.0f, TRICK_DURATION);
	}
    
    /**
     * Attached to each animation set created later; sets that are already running keep the
     * listener they started with.
     */
    public void setListener(SAAnimation.SAAnimationListener listener) {
    	mAnimationListener = listener;
    }
    
    public void start() {
    	
	}
    
    public void shutdown() {
    	
    }
    
    /**
     * Returns true if PTEType is one of the NPTE types, false otherwise.
     * @see PTEType#SURC_NPTE_BOOK
     * @see PTEType#SURC_NPTE_PAGE
     */
    protected boolean isMathBasePTEUsing() {
    	// The NPTE types map to deform codes 6 and 7, the same codes createSlide excludes from the
    	// default deform ratio.
    	if (getPTEType() == PTEType.SURC_NPTE_BOOK || getPTEType() == PTEType.SURC_NPTE_PAGE) {
    		return true;
    	}
    	return false;
    }    
    
	/**
	 * Sets the context used to create the page slides.
	 * @param context the context of PTE renderer.
	 */
    public void setViewContext(SVIContext context) {
    	// Filling all slots here lets the setters that only null-check reach real slides before
    	// createSlide runs.
    	mContext = context;
    	for(int i = 0; i < MAX_PAGES; ++i) {
    		mPages[i] = mContext.createSASlide();
    	}
    }
}
