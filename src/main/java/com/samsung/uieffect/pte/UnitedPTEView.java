/*
 * Shows a page-turn effect on a GL surface, turning page bitmaps in response to touch, fling, tap
 * or programmatic calls, while UnitedPTERenderer does the drawing. Touch events from onTouchEvent
 * and the GestureDetector go to the current PTEState object (idle, hold, drag, release, forward or
 * backward). That state decides which hold, drag, release or full paging animation to start on the
 * renderer and which state comes next. When the renderer finishes an animation,
 * mPagingAnimationListener calls the state's onAnimationEnded, which returns the view to idle and
 * advances the PageBitmapLoader. The states share the finger position, the page region (offset and
 * size) and the forward/backward enable flags, which come from the null entries of the bitmap
 * array. Layout waits until onResize posts the new size to mMsgHandler, and touch paging stays off
 * until onUpdateFinished has run once.
 */
package com.samsung.uieffect.pte;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.samsung.graphics.GLAnimation;
import com.samsung.graphics.GLAnimationInfo;
import com.sec.android.sviengine.SVIContext;
import com.sec.android.sviengine.animation.SAAnimation;
import com.sec.android.sviengine.basetype.SAPoint;
import com.sec.android.sviengine.glsurface.SAGLSurface;
import com.sec.android.sviengine.slide.SASlide;
import com.sec.android.sviengine.slide.SASlideManager;

/**
 * Acts as its own SAGLSurface and receives three kinds of callbacks: render requests from the
 * slide manager, gesture callbacks from mGestureDetector, and render-finished notices through
 * RenderNotifier.
 */
public class UnitedPTEView extends SAGLSurface implements
		SASlideManager.SASlideRequestRender, GestureDetector.OnGestureListener,
		SAGLSurface.RenderNotifier {

	private static final String TAG_PTE = "UnitedPTE";
	private static final String BUILD_VERSION = "(2013/07/11)";
	private static final String BUILD_TIME = "(July 11 2013:13:00)";
	/**
	 * Both flags gate logging only; DEBUG_STATE covers state changes, flings and taps.
	 */
	private static final boolean DEBUG = true;
	private static final boolean DEBUG_STATE = true;

	protected UnitedPTERenderer mRenderer = null;
	protected Bitmap[] mPageBitmaps = null;
	protected Rect[] mPageRegions = null;
	protected int mWidth = 0;
	protected int mHeight = 0;
	protected int mPrevWidth = 0;
	protected int mPrevHeight = 0;
	/**
	 * Sent to the renderer on every relayOut.
	 */
	protected float mOnePageTarget = 0.5f;
	/**
	 * Duration of full page turns, used by runPagingAnimation and runMiddlePaging.
	 */
	protected int mPagingDuration = DEFAULT_DURATION;
	/**
	 * Duration of the attach animation that runHoldPagingAnimation starts on touch-down, outside
	 * math mode.
	 */
	protected int mHoldPagingDuration = DEFAULT_HOLD_DURATION;
	/**
	 * Duration of the return animation that runReleasePagingAnimation starts when a page falls
	 * back without turning.
	 */
	protected int mReleasePagingDuration = DEFAULT_RELEASE_DURATION;
	/**
	 * The page region in view pixels. It is used to split touches into halves, to clamp
	 * setFingerPosition and as the layout passed to the renderer.
	 */
	protected Point mPageOffset = new Point(0, 0);
	protected Point mPageSize = new Point(0, 0);
	protected PTERenderer.PageType mPageType = PTERenderer.PageType.NONE;
	protected PTERenderer.PagingDirection mPagingDirection = PTERenderer.PagingDirection.HORIZONTAL;
	protected PTERenderer.PageTurnDirection mPageTurnDirection = PTERenderer.PageTurnDirection.FORWARD;
	protected PTEView.TouchListener mTouchListener = null;
	protected GLAnimation.AnimationListener mAnimationListener = null;
	protected GLAnimation.AnimationListenerWithAniInfo mAnimationListenerWithInfo = null;
	// the flag of touch interaction (default: true)
	protected boolean mUseTouchInteraction = true;
	protected PageBitmapLoader mPageBitmapLoader = null;
	protected boolean mInitialized = false;
	/**
	 * Becomes true only in onUpdateFinished; until then onTouchEvent skips paging and passes
	 * events to the superclass.
	 */
	protected boolean mIsReadyToTouchEvent = false;
	protected boolean mClearBackPage = true;
	/**
	 * Created once by createSlide and kept afterwards; setVisible and getVisible act on it.
	 */
	protected SASlide mRootSlide = null;
	protected GestureDetector mGestureDetector = null;
	/**
	 * Recomputed by setPageBitmaps from whether the neighbouring bitmaps are null. Every paging
	 * path checks these before starting an animation in that direction.
	 */
	protected boolean mEnableBackwardPaging = false;
	protected boolean mEnableForwardPaging = false;
	/**
	 * Last finger position, used as the starting point of every renderer animation. onTouchEvent
	 * replaces the object, while the set*Event methods and setFingerPosition change it in place.
	 */
	protected Point mFingerPos = new Point();
	/**
	 * What codes for mMsgHandler: a resize with width and height in arg1 and arg2, and an
	 * update-finished notice.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int MSG_UPDATE_FINISHED = 2;
	private static final int WAITING_DRAWCALL_TIMEOUT = 3000;

	// Animation Variables
	public enum RequestPageType {
		REQUEST_NOTHING, REQUEST_PREV_PAGE, REQUEST_NEXT_PAGE, REQUEST_UPDATE
	};

	private static final boolean TEST_AUTOFLIPPING_EVENT = true;

	/**
	 * These are compared with checkPageStatusForPagingSlide results; DragPaging only acts on
	 * BOUNDARY_CONDITIONS_STATE.
	 */
	protected static final int GOOD_STATE = 1;
	protected static final int STRETCH_STATE = 2;
	protected static final int BOUNDARY_CONDITIONS_STATE = 3;
	protected static final int PHYS_PAGE_IS_NOT_LEANED = 4;
	protected static final int PHYS_PAGE_IS_LEANED_FROM_RIGHT = 5;
	protected static final int PHYS_PAGE_IS_LEANED_FROM_LEFT = 6;
	/**
	 * Passed as the third argument of setCustomPaging to tell the renderer which touch phase the
	 * coordinates belong to.
	 */
	protected static final float TOUCH_DOWN_ID = 0.0f;
	protected static final float TOUCH_MOVE_ID = 1.0f;
	protected static final float TOUCH_UP_ID = 2.0f;

	private enum PageAnimationType {
		PAGE_NO_ANIMATION, PAGE_HOLDING_ANIMATION, PAGE_PREV_PAGING_ANIMATION, PAGE_NEXT_PAGING_ANIMATION, PAGE_RELEASE_PAGING_ANIMATION, PAGE_FINGER_GRIP_ANIMATION,
	};

	/**
	 * In one-page mode, an array of exactly this length shifts the previous/next lookup by one
	 * index (see setPageBitmaps).
	 */
	protected static final int DEFAULT_PAGEBITMAP_COUNT = 6;

	protected static final int DEFAULT_DURATION = 1000;
	protected static final int DEFAULT_HOLD_DURATION = 300;
	protected static final int DEFAULT_RELEASE_DURATION = 300;

	protected PageAnimationType mAnimationType = PageAnimationType.PAGE_NO_ANIMATION;
	protected PageAnimationType mPrevAnimationType = mAnimationType;
	protected RequestPageType mRequestPageType = RequestPageType.REQUEST_NOTHING;

	/**
	 * setPageRenderType maps each value to one renderer PTEType. The two NPTE values make
	 * isMathBasePTEUsing true, which switches touch handling to the renderer's custom drag paging.
	 */
	public enum PageRenderingType {
		RENDER_HQ,

		RENDER_SURC_PHYSIC_PAGE,

		RENDER_SURC_PHYSIC_BOOK,

		/**
		 * Uses the math based custom paging animation.
		 */
		RENDER_SURC_NPTE_PAGE,

		/**
		 * Uses the math based custom paging animation.
		 */
		RENDER_SURC_NPTE_BOOK,
	};

	/**
	 * Returns this view itself, since initialize stores this in mSAGLSurface.
	 */
	public SAGLSurface getSAGLSurface() {
		return mSAGLSurface;
	}

	/**
	 * One instance of each state exists for the life of the view; code tests the current state by
	 * reference, for example mState == mIdleState.
	 */
	private final IdlePaging mIdleState = new IdlePaging();
	private final ForwardPaging mForwardState = new ForwardPaging();
	private final BackwardPaging mBackwardState = new BackwardPaging();
	private final HoldPaging mHoldState = new HoldPaging();
	private final ReleasePaging mReleaseState = new ReleasePaging();
	private final DragPaging mDragState = new DragPaging();
	private PTEState mState = mIdleState;
	/**
	 * Kept so setPTEState can tell when the view enters or leaves the drag state and report drag
	 * start and end.
	 */
	private PTEState mPrevState = mState;
	private UpdateListener mUpdateListener = null;
	/**
	 * Set by the public setPageRegion. From then on relayOut and setPageType stop replacing the
	 * region with the computed default.
	 */
	private boolean mIsSetPageRegion = false;
	private SAGLSurface mSAGLSurface = null;

	/**
	 * Built in a field initializer with no Looper argument, so it handles messages on the thread
	 * that constructs the view. Resize layout and update-finished callbacks therefore run there
	 * rather than on the caller of onResize or onUpdateFinished.
	 */
	private Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// The old size is kept before the new size from the message replaces it.
				mPrevWidth = mWidth;
				mPrevHeight = mHeight;
				mWidth = msg.arg1;
				mHeight = msg.arg2;
				// relayOut must run before reset. It stores the default page region and refreshes
				// the PageBitmapLoader, if one is set.
				relayOut();
				reset();
				break;
			case MSG_UPDATE_FINISHED:
				// This forwards the notice that onUpdateFinished posted; a listener cleared in the
				// meantime gets nothing.
				if (mUpdateListener != null) {
					mUpdateListener.onUpdateFinished();
				}
				break;
			}
		}
	};

	/**
	 * Engine context bound to this surface; createSlide uses it to build the root slide.
	 */
	private SVIContext mContext;

	/**
	 * initialize must run before createSlide, because createSlide uses mContext and mRenderer,
	 * which initialize creates.
	 */
	public UnitedPTEView(Context context) {
		super(context);
		if (DEBUG) {
			Log.i(TAG_PTE, "constructor called. Viewtype : UnitedPTEView");
		}
		initialize(context);
		createSlide();
	}

	public UnitedPTEView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		if (DEBUG) {
			Log.i(TAG_PTE, "constructor called. Viewtype : UnitedPTEView");
		}
		initialize(context);
		createSlide();
	}

	public UnitedPTEView(Context context, PageRenderingType pageRenderingType) {
		super(context);
		if (DEBUG) {
			Log.i(TAG_PTE, "constructor called. Viewtype : UnitedPTEView");
		}
		initialize(context, pageRenderingType);
		createSlide();
	}

	/**
	 * Takes apart the slides that createSlide built; the renderer object itself is kept.
	 */
	public void destroyView() {
		destroySlide();
	}

	public void animationSlideNotify() {
	}

	/**
	 * Called by the slide manager when slides change; it swaps the animation surface, then
	 * schedules a GL frame, and always reports success.
	 */
	public boolean requestSlideRender() {
		swapAnimationSAGLSurface();
		requestRender();
		return true;
	}

	/**
	 * Layout is not done here. The size goes to mMsgHandler, so relayOut and reset run later on
	 * the handler's thread; if no Message can be obtained, the resize is only logged.
	 */
	@Override
	public void onResize(int width, int height) {
		super.onResize(width, height);
		Message msg = mMsgHandler.obtainMessage();
		if (msg != null) {
			msg.what = MSG_RESIZE;
			msg.arg1 = width;
			msg.arg2 = height;
			mMsgHandler.sendMessage(msg);
		}
		if (DEBUG) {
			Log.i(TAG_PTE, "onResize. Width = " + width + " , Height = "
					+ height);
		}

	}

	/**
	 * mSAGLSurface must be set before the slide manager is reached through it.
	 * mPagingAnimationListener is declared further down, but field initializers run before any
	 * constructor body, so it is already assigned when it reaches the renderer here.
	 */
	private void initialize(Context context) {
		if (DEBUG) {
			Log.i(TAG_PTE, "SVI UNITEDPTE-JAR-RELEASE DATE" + BUILD_VERSION);
			Log.i(TAG_PTE, "SVI UNITEDPTE-JAR-BUILD TIME  " + BUILD_TIME);
		}
		mSAGLSurface = this;
		mSAGLSurface.getSlideManager().setSASlideRequestRender(this);
		mContext = new SVIContext(mSAGLSurface);
		mGestureDetector = new GestureDetector(context, this);
		mRenderer = new UnitedPTERenderer();

		mRenderer.setSAGLSurface(mSAGLSurface);
		mRenderer.setListener(mPagingAnimationListener);

		enableShowFPS(true);
		mRenderer.setViewContext(mContext);
	}

	/**
	 * Runs the base setup first, so mRenderer exists when the rendering type is applied to it.
	 */
	private void initialize(Context context,
			PageRenderingType pageRenderingType) {
		initialize(context);
		setPageRenderType(pageRenderingType);
	}

	/**
	 * Builds the default page region from the current size. One-page mode uses the whole view; any
	 * other mode uses the right half, so a 1080x1920 view gives offset (540,0) and size
	 * (540,1920). The math-mode page refresh is checked before mInitialized is set, so the first
	 * relayOut after construction skips it and only later resizes push pages and reset paging.
	 */
	protected void relayOut() {
		mRenderer.setOnePageTarget(mOnePageTarget);

		if (isMathBasePTEUsing() && mInitialized) {
			setPagesToRenderer();
			mRenderer.setResetPaging();
		}

		float offsetX, offsetY, sizeX, sizeY;

		if (mPageType == PTERenderer.PageType.ONE_PAGE) {
			offsetX = offsetY = 0;
			sizeX = mWidth;
			sizeY = mHeight;
		} else {
			offsetX = mWidth * 0.5f;
			offsetY = 0;
			sizeX = mWidth * 0.5f;
			sizeY = mHeight;
		}

		// A region set through setPageRegion survives resizes; only the default region follows the
		// new size.
		if (!mIsSetPageRegion) {
			setPageRegionInternal(
					new Point((int) (offsetX), (int) (offsetY)), new Point(
							(int) (sizeX), (int) (sizeY)));
		}

		mInitialized = true;

		// Lets the loader refresh its bitmaps for the new layout once the region is in place.
		if (mPageBitmapLoader != null)
			mPageBitmapLoader.updatePage();
		if (DEBUG) {
			Log.i(TAG_PTE, "relayOut. offsetX= " + offsetX + ",offsetY= "
					+ offsetY + ",sizeX= " + sizeX + ",sizeY= " + sizeY);
		}
	}

	/**
	 * At construction mWidth and mHeight are still 0, so the root slide starts with zero size and
	 * opaque black. The renderer then builds its own slides under it and is laid out with the
	 * current page region, which is also zero until relayOut runs.
	 */
	protected boolean createSlide() {
		if (mRootSlide == null) {
			final float color[] = { 0.0f, 0.0f, 0.0f, 1.0f };

			mRootSlide = mContext.createSASlide(0, 0, 0.0f, 0.0f, mWidth,
					mHeight, color);

			// Registers the new slide as the engine's native root slide.
			SASlide.nativeSetRootSlideSASlide(mRootSlide.getNativeSlideHandle());
		}

		mRenderer.createSlide(mRootSlide);
		mRenderer.relayOut(mPageOffset.x, mPageOffset.y, mPageSize.x,
				mPageSize.y);

		if (DEBUG) {
			Log.i(TAG_PTE, "relayOut. mPageOffset.x= " + mPageOffset.x
					+ ",mPageOffset.y= " + mPageOffset.y + ",mPageSize.x= "
					+ mPageSize.x + ",mPageSize.y= " + mPageSize.y);
		}
		return true;
	}

	/**
	 * Lets the renderer release its slides, then removes the remaining sub-slides from the last
	 * index to the first so removals do not shift indexes still to be visited. Finally it clears
	 * the native root by passing handle 0.
	 */
	protected boolean destroySlide() {
		if (mRootSlide != null) {
			mRenderer.destroySlide(mRootSlide);

			for (int i = mRootSlide.getSubSlideCount() - 1; i >= 0; i--) {
				SASlide removeSlide = mRootSlide.getSubSlide(i);

				if (removeSlide != null) {
					mRootSlide.removeSlide(removeSlide);
				}
			}

			SASlide.nativeSetRootSlideSASlide(0);
		}

		if (DEBUG) {
			Log.i(TAG_PTE, "destroySlide");
		}

		return true;
	}

	public void setUseTouchInteraction(boolean isUseInteraction) {
		mUseTouchInteraction = isUseInteraction;
	}

	public boolean getUseTouchInteraction() {
		return mUseTouchInteraction;
	}

	/**
	 * Initialize paging animation status.
	 */
	public void reset() {
		setPTEState(mIdleState);
	}

	/**
	 * Stored and forwarded at once, so the renderer's setting and the field stay the same.
	 */
	public void setBackPageClear(boolean isClear) {
		mClearBackPage = isClear;
		mRenderer.setBackPageClear(isClear);
	}

	public void setOrthogonal(boolean isOrthogonal) {

		// Calls made before initialize has created the renderer are ignored.
		if (null == mRenderer) {
			return;
		}

		mRenderer.setOrthogonal(isOrthogonal);
	}

	public boolean getIsReadyToTouchEvent() {
		return mIsReadyToTouchEvent;
	}

	/**
	 * Set the type of page rendering type.
	 * 
	 * @param type
	 *            the page rendering type.
	 */
	public void setPageRenderType(PageRenderingType type) {
		// A type that matches no branch, such as null, leaves the renderer's current PTEType
		// unchanged.
		if (mRenderer == null) {
			return;
		}

		if (type == PageRenderingType.RENDER_HQ) {
			mRenderer.setPTEType(UnitedPTERenderer.PTEType.HQ);
		} else if (type == PageRenderingType.RENDER_SURC_PHYSIC_BOOK) {
			mRenderer.setPTEType(UnitedPTERenderer.PTEType.SURC_PHYSIC_BOOK);
		} else if (type == PageRenderingType.RENDER_SURC_PHYSIC_PAGE) {
			mRenderer.setPTEType(UnitedPTERenderer.PTEType.SURC_PHYSIC_PAGE);
		} else if (type == PageRenderingType.RENDER_SURC_NPTE_BOOK) {
			mRenderer.setPTEType(UnitedPTERenderer.PTEType.SURC_NPTE_BOOK);
		} else if (type == PageRenderingType.RENDER_SURC_NPTE_PAGE) {
			mRenderer.setPTEType(UnitedPTERenderer.PTEType.SURC_NPTE_PAGE);
		}
	}

	/**
	 * Set the flag of FPS showing. Currently has no effect.
	 * 
	 * @param enable
	 *            the FPS showing enabled/disabled flag.
	 */
	public void setShowFPS(boolean enable) {
	}

	/**
	 * Set the duration of paging.
	 * 
	 * @param duration
	 *            a paging duration (millis)
	 */
	public void setPagingDuration(int duration) {
		// Kept for later runPagingAnimation and runMiddlePaging calls, and also pushed to the
		// renderer immediately.
		mPagingDuration = duration;
		if (mRenderer != null) {
			mRenderer.setPagingDuration(duration);
		}
	}

	public void setHoldPaging(int duration) {
		// Only stored; it takes effect at the next touch-down that starts a hold.
		mHoldPagingDuration = duration;
	}

	public void setReleasePaging(int duration) {
		// Only stored; it takes effect at the next runReleasePagingAnimation.
		mReleasePagingDuration = duration;
	}

	public void setAnimationListener(GLAnimation.AnimationListener listener) {
		// Receives animationStarted/animationEnded when the view enters or leaves the drag state,
		// and for every renderer animation start and end.
		mAnimationListener = listener;
	}

	public void setAnimationListenerWithInfo(
			GLAnimation.AnimationListenerWithAniInfo listener) {
		// Receives typed events: DRAG_ANIM from setPTEState; PAGING_ANIM, HOLDING_ANIM or
		// RELEASE_ANIM from renderer animation ends; and RELEASE_ANIM whenever a touch-up reaches
		// the idle state.
		mAnimationListenerWithInfo = listener;
	}

	/**
	 * Set a PageBitmapLoader which will load the bitmaps of paging left and
	 * right pages. It ensures that always updates the left and right page
	 * bitmaps during paging left or right. The user sholud implement them using
	 * PageBitmapLoader interface.
	 * 
	 * @param pageBitmapLoader
	 *            a PageBitmapLoader
	 */
	public void setPageBitmapLoader(PageBitmapLoader pageBitmapLoader) {
		// Set a PageBitmapLoader
		mPageBitmapLoader = pageBitmapLoader;
	}

	/**
	 * Set the source regions(cutting the transparent areas) of each bitmap of
	 * left and right pages.
	 * 
	 * @param bitmapSrcRects
	 *            the source hrect array of 6 bitmaps.
	 */
	public void setPageBitmapRegions(Rect[] bitmapSrcRects) {
		// Only stored; the renderer receives the regions on the next setPagesToRenderer.
		mPageRegions = bitmapSrcRects;
	}

	/**
	 * Set the bitmaps for renderer
	 * 
	 * @param bitmaps
	 *            the array of 6 page bitmaps for renderer.
	 * 
	 * @see #setPageType(PTERenderer.PageType)
	 */
	public void setPageBitmaps(Bitmap[] bitmaps) {
		// Update bitmaps
		int count = bitmaps.length;
		// One-page mode reads previous/next at indexes 0 and 2, or at 1 and 3 when the array has
		// exactly DEFAULT_PAGEBITMAP_COUNT entries. Any other page type reads indexes 1 and 4. For
		// example, a 6-entry one-page array with [3] null allows backward turns only. The array
		// must be long enough for the indexes read, and a null array fails at bitmaps.length.
		if (mPageType == PTERenderer.PageType.ONE_PAGE) {
			int defIndex = 0;
			if (count == DEFAULT_PAGEBITMAP_COUNT) {
				defIndex = 1;
			}
			if (bitmaps[defIndex] != null) {
				mEnableBackwardPaging = true;
			} else {
				mEnableBackwardPaging = false;
			}
			if (bitmaps[defIndex + 2] != null) {
				mEnableForwardPaging = true;
			} else {
				mEnableForwardPaging = false;
			}
		} else {
			if (bitmaps[1] != null) {
				mEnableBackwardPaging = true;
			} else {
				mEnableBackwardPaging = false;
			}
			if (bitmaps[4] != null) {
				mEnableForwardPaging = true;
			} else {
				mEnableForwardPaging = false;
			}
		}

		// Only the reference is stored; the renderer sees the bitmaps after the next
		// setPagesToRenderer.
		mPageBitmaps = bitmaps;
	}

	/**
	 * Set the bitmaps and source regions(cutting the transparent areas) to
	 * renderer.
	 * 
	 * @param bitmaps
	 *            the array of 6 page bitmaps for renderer.
	 * @param bitmapSrcRects
	 *            the hrect array of 6 page bitmaps for cutting the transparent
	 *            areas.
	 * 
	 * @see #setPageType(PTERenderer.PageType)
	 */
	public void setPageBitmaps(Bitmap[] bitmaps, Rect[] bitmapSrcRects) {
		// Update bitamp and regions
		int count = bitmaps.length;

		// Uses the same index rules as the one-argument overload, then stores the regions and the
		// bitmaps together.
		if (mPageType == PTERenderer.PageType.ONE_PAGE) {
			int defIndex = 0;
			if (count == DEFAULT_PAGEBITMAP_COUNT) {
				defIndex = 1;
			}
			if (bitmaps[defIndex] != null) {
				mEnableBackwardPaging = true;
			} else {
				mEnableBackwardPaging = false;
			}
			if (bitmaps[defIndex + 2] != null) {
				mEnableForwardPaging = true;
			} else {
				mEnableForwardPaging = false;
			}
		} else {
			if (bitmaps[1] != null) {
				mEnableBackwardPaging = true;
			} else {
				mEnableBackwardPaging = false;
			}
			if (bitmaps[4] != null) {
				mEnableForwardPaging = true;
			} else {
				mEnableForwardPaging = false;
			}
		}

		mPageRegions = bitmapSrcRects;
		mPageBitmaps = bitmaps;
	}

	/**
	 * The Direct variants store their input and push it to the renderer at once, instead of
	 * waiting for the next animation to call setPagesToRenderer.
	 */
	public void setPageBitmapRegionsDirect(Rect[] bitmapSrcRects) {
		setPageBitmapRegions(bitmapSrcRects);
		setPagesToRenderer();
	}

	public void setPageBitmapsDirect(Bitmap[] bitmaps) {
		setPageBitmaps(bitmaps);
		setPagesToRenderer();
		// Only this variant also resets the renderer's paging after pushing the new bitmaps.
		mRenderer.setResetPaging();
	}
	
	public void setFlipPageReset() {
		mRenderer.setResetPaging();
	}

	public void setPageBitmapsDirect(Bitmap[] bitmaps, Rect[] bitmapSrcRects) {
		setPageBitmaps(bitmaps);
		setPageBitmapRegions(bitmapSrcRects);
		setPagesToRenderer();
	}

	/**
	 * Set the type of page.
	 * 
	 * @param pageType
	 *            the type of page(one page or two page).
	 * 
	 * @see PTERenderer.PageType
	 */
	public void setPageType(PTERenderer.PageType pageType) {
		// Any type other than ONE_PAGE, NONE included, is sent to the renderer as TWO_PAGE.
		mPageType = pageType;

		if (mRenderer != null) {
			mRenderer
					.setPageType(mPageType == PTERenderer.PageType.ONE_PAGE ? UnitedPTERenderer.PageType.ONE_PAGE
							: UnitedPTERenderer.PageType.TWO_PAGE);

			// Update page region if it is not set user defined.
			if (!mIsSetPageRegion) {
				// The default region is recomputed only when the size is known; before the first
				// resize, relayOut computes it instead.
				if (mWidth > 0 && mHeight > 0) {
					float offsetX, offsetY, sizeX, sizeY;

					if (getPageType() == PTERenderer.PageType.ONE_PAGE) {
						offsetX = offsetY = 0;
						sizeX = mWidth;
						sizeY = mHeight;
					} else {
						offsetX = mWidth * 0.5f;
						offsetY = 0;
						sizeX = mWidth * 0.5f;
						sizeY = mHeight;
					}

					setPageRegionInternal(new Point((int) (offsetX),
							(int) (offsetY)), new Point((int) (sizeX),
							(int) (sizeY)));
				}
			}
		}
	}

	/**
	 * Set the region of page shape.
	 * 
	 * @param offset
	 *            x-y of translation
	 * @param pageSize
	 *            width-height of scaling
	 * 
	 * @see PTERenderer.PageType
	 */
	public void setPageRegion(Point offset, Point pageSize) {
		// Stores the caller's Point objects themselves, lays out the renderer, and marks the
		// region as user-defined so resizes and page-type changes keep it.
		mPageOffset = offset;
		mPageSize = pageSize;

		if (mRenderer != null) {
			mRenderer.relayOut(mPageOffset.x, mPageOffset.y, mPageSize.x,
					mPageSize.y);
		}

		mIsSetPageRegion = true;

		setPagesToRenderer();
	}

	/**
	 * Same as setPageRegion, but leaves mIsSetPageRegion unchanged, so later resizes can still
	 * replace this region.
	 */
	protected void setPageRegionInternal(Point offset, Point pageSize) {
		mPageOffset = offset;
		mPageSize = pageSize;

		if (mRenderer != null) {
			mRenderer.relayOut(mPageOffset.x, mPageOffset.y, mPageSize.x,
					mPageSize.y);
		}

		setPagesToRenderer();
	}

	/**
	 * Get the type of page.
	 * 
	 * @return the type of page(one page or two page).
	 * 
	 * @see PTERenderer.PageType
	 */
	public PTERenderer.PageType getPageType() {
		return mPageType;
	}

	/**
	 * Set the paging direction(HORIZONTAL or VERTICAL) for moving action.
	 * 
	 * @param pagingDirection
	 *            the paging direction.
	 * 
	 * @see PTERenderer.PagingDirection
	 */
	public void setPagingDirection(PTERenderer.PagingDirection pagingDirection) {
		// Read only by IdlePaging.doFlingWork outside math mode, where it picks whether velocityX
		// or velocityY decides the turn.
		mPagingDirection = pagingDirection;
	}

	/**
	 * Get the paging direction(HORIZONTAL or VERTICAL) for moving action.
	 * 
	 * @return the paging direction.
	 * 
	 * @see PTERenderer.PagingDirection
	 */
	public PTERenderer.PagingDirection getPagingDirection() {
		return mPagingDirection;
	}

	/**
	 * Set the page turn direction of the renderer.
	 * 
	 * @param direction
	 *            FORWARD or BACKWARD.
	 */
	public void setPageTurnDirction(PTERenderer.PageTurnDirection direction) {
		// Any value other than FORWARD, null included, sets BACKWARD. mRenderer is used without a
		// null check here.
		if (direction == PTERenderer.PageTurnDirection.FORWARD) {
			mRenderer
					.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.FORWARD);
		} else {
			mRenderer
					.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.BACKWARD);
		}
	}

	/**
	 * Set a TouchListener which will notify of touch events.
	 * 
	 * @param touchListener
	 *            a TouchListener when touch event occured.
	 */
	public void setTouchListener(PTEView.TouchListener touchListener) {
		mTouchListener = touchListener;
	}

	/**
	 * Set the UpdateListener. It invokes also SAGLSurface's setRenderNotifier
	 * method.
	 * 
	 * @param listener
	 *            an interface for updateFinished notification
	 * @see UpdateListener#onUpdateFinished()
	 */
	public void setUpdateListener(UpdateListener listener) {
		// Registers this view as the surface's render notifier, so the surface calls
		// onUpdateFinished; a null listener unregisters it and turns the update notice off.
		if (listener != null) {
			mUpdateListener = listener;
			enableUpdateListener(true);
			setRenderNotifier(this);
		} else {
			mUpdateListener = null;
			enableUpdateListener(false);
			setRenderNotifier(null);
		}
	}

	/**
	 * Clamps the point into the page region on each axis. With offset (540,0) and size (540,1920),
	 * x=100 becomes 540 and x=1200 becomes 1080, while y=800 is kept.
	 */
	public void setFingerPosition(int x, int y) {
		mFingerPos.x = x;
		mFingerPos.y = y;

		if (x <= mPageOffset.x) {
			mFingerPos.x = mPageOffset.x;
		}

		if (x >= mPageOffset.x + mPageSize.x) {
			mFingerPos.x = mPageOffset.x + mPageSize.x;
		}

		if (y <= mPageOffset.y) {
			mFingerPos.y = mPageOffset.y;
		}

		if (y >= mPageOffset.y + mPageSize.y) {
			mFingerPos.y = mPageOffset.y + mPageSize.y;
		}
	}

	/**
	 * Lets the caller feed events straight into the current state. Unlike onTouchEvent, this skips
	 * the touch listener, the gesture detector and the mUseTouchInteraction and readiness checks,
	 * and the position is not clamped.
	 */
	public void setDownEvent(MotionEvent e) {
		mFingerPos.x = (int) e.getX();
		mFingerPos.y = (int) e.getY();

		mState.onTouchDown(e);
	}

	public void setUpEvent(MotionEvent e) {
		mFingerPos.x = (int) e.getX();
		mFingerPos.y = (int) e.getY();

		mState.onTouchUp(e);
	}

	public void setMoveEvent(MotionEvent e) {
		mFingerPos.x = (int) e.getX();
		mFingerPos.y = (int) e.getY();

		mState.onTouchMove(e);
	}

	/**
	 * Enables/Disables the shadow during releasing. Has no effect.
	 * 
	 * @param enable
	 *            the shadow enabled/disabled flag.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void enableShadow(Boolean enable) {
		// this api is deprecated
	}

	/**
	 * These override the flags that setPageBitmaps derived, until the next setPageBitmaps call.
	 */
	protected void setEnableForwardPaging(boolean enable) {
		mEnableForwardPaging = enable;
	}

	protected void setEnableBackwardPaging(boolean enable) {
		mEnableBackwardPaging = enable;
	}

	/**
	 * The bitmaps are always sent, even if null. Regions are sent only when set, so a null
	 * mPageRegions leaves the renderer's earlier regions in place.
	 */
	protected void setPagesToRenderer() {

		mRenderer.setPageBitmaps(mPageBitmaps);
		if (mPageRegions != null) {
			mRenderer.setPageRegions(mPageRegions);
		}
	}

	public void restore() {
		mRenderer.restore();
	}

	public void setBackFaceImageFlip(boolean isFlip) {
		mRenderer.setBackFaceImageFlip(isFlip);
	}

	/**
	 * If the touch listener consumes the event, the method returns false and no paging happens.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchListener != null && mTouchListener.onTouchEvent(event)) {
			return false;
		}

		if (mGestureDetector != null) {
			// The detector runs before the state dispatch below. On an up event it may already
			// call onFling or onSingleTapUp on the current state, and the following onTouchUp then
			// goes to whichever state that left.
			mGestureDetector.onTouchEvent(event);
		}

		// Down, up and move go to the state. Any other action, such as cancel, reaches no state
		// but still returns true while paging is active.
		if (mUseTouchInteraction && mIsReadyToTouchEvent) {
			Point pos = new Point((int) (event.getX()), (int) (event.getY()));

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mFingerPos = pos;
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_UP:
				mFingerPos = pos;
				onTouchUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				mFingerPos = pos;
				onTouchMove(event);
				break;
			}

			return true;
		}

		return super.onTouchEvent(event);
	}

	protected void onTouchDown(MotionEvent e) {
		mState.onTouchDown(e);
	}

	protected void onTouchUp(MotionEvent e) {
		mState.onTouchUp(e);
	}

	protected void onTouchMove(MotionEvent e) {
		mState.onTouchMove(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (DEBUG_STATE) {
			Log.i(TAG_PTE, "onFling");
		}
		// The current state decides whether a fling turns a page; only the idle state acts on it.
		return mState.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (DEBUG_STATE) {
			Log.i(TAG_PTE, "onSingleTapUp");
		}
		// Only the idle and hold states act on taps, and only the idle state returns true.
		return mState.onSingleTap(e);
	}

	/**
	 * Each state overrides every callback. A state changes the view by starting renderer
	 * animations and calling setPTEState, and ignores the events it does not care about.
	 */
	public abstract class PTEState {
		abstract void onTouchDown(MotionEvent e);

		abstract void onTouchUp(MotionEvent e);

		abstract void onTouchMove(MotionEvent e);

		abstract boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY);

		abstract void onAnimationStart();

		abstract void onAnimationEnded();

		abstract boolean onSingleTap(MotionEvent e);

		abstract boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir);

		abstract void onAutoFlipState();
	}

	// State for ForwardPaging.
	class ForwardPaging extends PTEState {

		@Override
		public void onTouchDown(MotionEvent e) {
		}

		@Override
		public void onTouchUp(MotionEvent e) {
		}

		@Override
		public void onTouchMove(MotionEvent e) {
		}

		@Override
		public void onAnimationStart() {
		}

		/**
		 * While the forward turn runs, touches are ignored. When the renderer reports the end, the
		 * next-page request is recorded, the loader advances and the view goes back to idle.
		 */
		@Override
		public void onAnimationEnded() {
			mRequestPageType = RequestPageType.REQUEST_NEXT_PAGE;
			if (mPageBitmapLoader != null)
				mPageBitmapLoader.toNextPage();
			setPTEState(mIdleState);
		}

		@Override
		public void onAutoFlipState() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onSingleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir) {
			return false;
		}

		public String toString() {
			return "ForwardPaging";
		}
	}

	// State for BackwardPaging.
	class BackwardPaging extends PTEState {

		@Override
		public void onTouchDown(MotionEvent e) {
		}

		@Override
		public void onTouchUp(MotionEvent e) {
		}

		@Override
		public void onTouchMove(MotionEvent e) {
		}

		@Override
		public void onAnimationStart() {
		}

		@Override
		public void onAnimationEnded() {
			// The mirror of the forward state: at the end of the animation it records a
			// previous-page request, moves the loader back and returns to idle.
			mRequestPageType = RequestPageType.REQUEST_PREV_PAGE;
			if (mPageBitmapLoader != null)
				mPageBitmapLoader.toPrevPage();
			setPTEState(mIdleState);
		}

		@Override
		public void onAutoFlipState() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onSingleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir) {
			return false;
		}

		public String toString() {
			return "BackwardPaging";
		}
	}

	/**
	 * Returns false when the renderer's current direction is disabled, or when both directions are
	 * disabled. For example, with forward enabled, backward disabled and the renderer set to
	 * FORWARD, paging is allowed.
	 */
	protected boolean isEnablePaging() {
		if ((mRenderer.getPageTurnDirection() == UnitedPTERenderer.PageTurnDirection.BACKWARD)
				&& !mEnableBackwardPaging)
			return false;
		if ((mRenderer.getPageTurnDirection() == UnitedPTERenderer.PageTurnDirection.FORWARD)
				&& !mEnableForwardPaging)
			return false;
		if (!mEnableForwardPaging && !mEnableBackwardPaging)
			return false;
		return true;
	}

	// State for IdlePaging.
	class IdlePaging extends PTEState {
		@Override
		public void onTouchDown(MotionEvent e) {
			// The gesture's start time and x are recorded here, because the later drag state's
			// onTouchUp uses them for its flick test.
			mStartTime = System.currentTimeMillis();
			mStartX = UnitedPTEView.this.mFingerPos.x;

			boolean isMathPTEEnabled = isMathBasePTEUsing() && isEnablePaging();

			// In math mode, the pages reach the renderer before doTouchDownWork can start a hold.
			if (isMathPTEEnabled) {
				setPagesToRenderer();
			}
			doTouchDownWork();

			// If the touch landed outside both halves or the direction was disabled, no hold
			// started, and the custom-paging touch-down is skipped.
			if (mState == mIdleState)
				return;

			// Recomputed because doTouchDownWork has just set the renderer's turn direction, which
			// isEnablePaging reads.
			isMathPTEEnabled = isMathBasePTEUsing() && isEnablePaging();

			if (isMathPTEEnabled) {
				mRenderer.setCustomPaging(UnitedPTEView.this.mFingerPos.x,
						UnitedPTEView.this.mFingerPos.y, TOUCH_DOWN_ID);
			}

		}

		@Override
		public void onTouchUp(MotionEvent e) {
			// A touch-up reaching idle means no paging began, and the listener receives a release
			// end.
			if (mAnimationListenerWithInfo != null) {
				mAnimationListenerWithInfo
						.animationEnded(GLAnimationInfo.AnimationType.RELEASE_ANIM);
			}
		}

		@Override
		public void onTouchMove(MotionEvent e) {
		}

		@Override
		public void onAnimationStart() {
		}

		@Override
		public void onAnimationEnded() {
		}

		@Override
		public void onAutoFlipState() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Always reports the fling as handled, even when doFlingWork starts nothing.
			doFlingWork(velocityX, velocityY);

			return true;
		}

		protected void doFlingWork(float velocityX, float velocityY) {
			// Does nothing in math mode. Otherwise positive velocity (rightward or downward) means
			// BACKWARD: a horizontal fling with velocityX = 1500 turns back, and -1500 turns
			// forward. Because the view is idle, doPageTurnAnimation reaches
			// onDoingPageTurnAnimation here.
			if (!isMathBasePTEUsing()) {
				PTERenderer.PagingDirection pagingDirection = mPagingDirection;
				PTERenderer.PageTurnDirection turnDir;

				if (pagingDirection == PTERenderer.PagingDirection.HORIZONTAL) {
					turnDir = (velocityX > 0) ? PTERenderer.PageTurnDirection.BACKWARD
							: PTERenderer.PageTurnDirection.FORWARD;
				} else {
					turnDir = (velocityY > 0) ? PTERenderer.PageTurnDirection.BACKWARD
							: PTERenderer.PageTurnDirection.FORWARD;
				}

				doPageTurnAnimation(turnDir);

			}
		}

		@Override
		public boolean onSingleTap(MotionEvent e) {
			doTapUpWork();
			return true;
		}

		/**
		 * An empty hook, so idle taps are consumed without any action.
		 */
		protected void doTapUpWork() {
		}

		@Override
		public boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir) {
			// runPagingAnimation has already switched the state, so the setPTEState call below
			// repeats the same state and leaves mPrevState unchanged. If the direction is
			// disabled, nothing changes and false is returned.
			if (runPagingAnimation(turnDir)) {
				if (turnDir == PTERenderer.PageTurnDirection.BACKWARD) {
					setPTEState(mBackwardState);
				} else {
					setPTEState(mForwardState);
				}

				return true;
			}

			return false;
		}

		/**
		 * In one-page mode the right half turns forward and the left half turns back; the midpoint
		 * counts as forward because it is tested first. With offset 0 and size 1080, x=540 goes
		 * forward and x=300 goes back. In two-page mode the region is the right page: touches on
		 * it go forward, and touches up to one page width left of it go back. A touch is ignored
		 * unless the chosen direction is enabled.
		 */
		protected void doTouchDownWork() {
			if (mUseTouchInteraction) {
				boolean goForward = false;
				boolean goBackward = false;

				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (mFingerPos.x >= mPageOffset.x + mPageSize.x / 2.0f
							&& mFingerPos.x <= mPageOffset.x + mPageSize.x) {
						goForward = true;
					} else if (mFingerPos.x >= mPageOffset.x
							&& mFingerPos.x <= mPageOffset.x + mPageSize.x
									/ 2.0f) {
						goBackward = true;
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (mFingerPos.x >= mPageOffset.x
							&& mFingerPos.x <= mPageOffset.x + mPageSize.x) {
						goForward = true;
					} else if (mFingerPos.x <= mPageOffset.x
							&& mFingerPos.x >= mPageOffset.x - mPageSize.x) {
						goBackward = true;
					}
				}

				if (mEnableForwardPaging && goForward) {
					setPTEState(mHoldState);
					mRenderer
							.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.FORWARD);
					runHoldPagingAnimation();
				}

				if (mEnableBackwardPaging && goBackward) {
					setPTEState(mHoldState);
					// Backward dragging is turned on only for one-page layouts.
					mRenderer.setBackwardDragging(getPageType() == PTERenderer.PageType.ONE_PAGE ? true
							: false);
					mRenderer
							.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.BACKWARD);
					runHoldPagingAnimation();
				}
			}
		}

		public String toString() {
			return "IdlePaging";
		}
	}

	/**
	 * A touch lasting less than this many milliseconds from down to up counts as a flick in
	 * DragPaging.
	 */
	private long mFlickCheckTime = 500;
	private long mStartTime = 0;
	private long mEndTime = 0;
	private float mStartX = 0;
	private float mEndX = 0;

	/**
	 * sets the flick check time
	 * 
	 * @param time
	 *            the flick check time (millis)
	 */
	public void setFlickCheckTime(long time) {
		mFlickCheckTime = time;
	}

	// State for DragPaging.
	class DragPaging extends PTEState {
		@Override
		void onTouchDown(MotionEvent e) {
			// Restarts the flick timing if a new down arrives while the drag state is current.
			mStartTime = System.currentTimeMillis();
			mStartX = UnitedPTEView.this.mFingerPos.x;
		}

		@Override
		void onTouchUp(MotionEvent e) {
			mEndTime = System.currentTimeMillis();
			mEndX = UnitedPTEView.this.mFingerPos.x;

			// A flick needs a duration strictly between 5 ms and mFlickCheckTime. With the default
			// of 500, a 200 ms drag counts and a 600 ms drag does not.
			boolean goFlicked = (mEndTime - mStartTime < mFlickCheckTime && mEndTime
					- mStartTime > 5) ? true : false;
			boolean goPaging = goFlicked;

			boolean isFingerRightSide = (mFingerPos.x >= mPageOffset.x
					+ mPageSize.x / 2.0f && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x) ? true : false;
			boolean isFingerLeftSide = (mFingerPos.x >= mPageOffset.x && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x / 2.0f) ? true : false;
			boolean isTwoFingerRightSide = (mFingerPos.x >= mPageOffset.x && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x) ? true : false;
			boolean isTwoFingerLeftSide = (mFingerPos.x < mPageOffset.x && mFingerPos.x >= mPageOffset.x
					- mPageSize.x) ? true : false;

			// depending on finger position
			UnitedPTERenderer.PageTurnDirection direction = mRenderer
					.getPageTurnDirection();

			// By position, a forward drag commits once the finger ends on the left half (one-page)
			// or left of the region (two-page). A backward drag commits on the right half or on
			// the region.
			if (direction == UnitedPTERenderer.PageTurnDirection.FORWARD) {
				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (isFingerLeftSide) {
						goPaging = true;
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (isTwoFingerLeftSide) {
						goPaging = true;
					}
				}
			} else if (direction == UnitedPTERenderer.PageTurnDirection.BACKWARD) {
				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (isFingerRightSide) {
						goPaging = true;
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (isTwoFingerRightSide) {
						goPaging = true;
					}
				}
			}

			// depending on finger dragging position
			if (goFlicked) {
				if ((mEndX - mStartX) > 0
						&& (direction == UnitedPTERenderer.PageTurnDirection.FORWARD)) {
					goPaging = false;
				} else if ((mEndX - mStartX) < 0
						&& (direction == UnitedPTERenderer.PageTurnDirection.BACKWARD)) {
					goPaging = false;
				}
			}

			if (goPaging) {
				if (direction == UnitedPTERenderer.PageTurnDirection.FORWARD) {
					setPTEState(mForwardState);
					runMiddlePaging(PTERenderer.PageTurnDirection.FORWARD);
				} else if (direction == UnitedPTERenderer.PageTurnDirection.BACKWARD) {
					setPTEState(mBackwardState);
					runMiddlePaging(PTERenderer.PageTurnDirection.BACKWARD);
				}
			} else {
				setPTEState(mReleaseState);
				runReleasePagingAnimation();
			}

			// The touch-up reaches the renderer after the commit or release animation has been
			// started.
			if (isMathBasePTEUsing()) {
				mRenderer.setCustomPaging(UnitedPTEView.this.mFingerPos.x,
						UnitedPTEView.this.mFingerPos.y, TOUCH_UP_ID);
			}
		}

		@Override
		void onTouchMove(MotionEvent e) {
			// In math mode the renderer may report that the page hit its boundary; the turn then
			// completes on its own and this move is not forwarded.
			if (isMathBasePTEUsing()) {
				int state = mRenderer.checkPageStatusForPagingSlide();
				if (state == BOUNDARY_CONDITIONS_STATE) {
					onAutoFlipState();
					return;
				}
			}

			// Backward dragging is on only for a backward turn in one-page mode. In both cases the
			// current finger position goes to the renderer as a move.
			if (mRenderer.getPageTurnDirection() == UnitedPTERenderer.PageTurnDirection.BACKWARD
					&& mPageType == PTERenderer.PageType.ONE_PAGE) {
				mRenderer.setBackwardDragging(true);
				mRenderer.setCustomPaging(UnitedPTEView.this.mFingerPos.x,
						UnitedPTEView.this.mFingerPos.y, TOUCH_MOVE_ID);
			} else {
				mRenderer.setBackwardDragging(false);
				mRenderer.setCustomPaging(UnitedPTEView.this.mFingerPos.x,
						UnitedPTEView.this.mFingerPos.y, TOUCH_MOVE_ID);
			}

		}

		@Override
		public void onAnimationStart() {
		}

		@Override
		void onAnimationEnded() {
		}

		@Override
		public void onAutoFlipState() {
			// Finishes the turn in the renderer's current direction without waiting for touch-up.
			UnitedPTERenderer.PageTurnDirection direction = mRenderer
					.getPageTurnDirection();

			if (direction == UnitedPTERenderer.PageTurnDirection.FORWARD) {
				setPTEState(mForwardState);
				runMiddlePaging(PTERenderer.PageTurnDirection.FORWARD);
			} else if (direction == UnitedPTERenderer.PageTurnDirection.BACKWARD) {
				setPTEState(mBackwardState);
				runMiddlePaging(PTERenderer.PageTurnDirection.BACKWARD);
			}

		}

		@Override
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		boolean onSingleTap(MotionEvent e) {
			return false;
		}

		@Override
		boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir) {
			return false;
		}

		public String toString() {
			return "DragPaging";
		}
	}

	/**
	 * The page is held after touch-down and the attach animation is running. Any move switches to
	 * dragging. An up on the half where the hold began lets the page return, and an up anywhere
	 * else leaves the state as it is.
	 */
	class HoldPaging extends PTEState {
		@Override
		void onTouchDown(MotionEvent e) {
		}

		@Override
		void onTouchUp(MotionEvent e) {
			boolean isFingerRightSide = (mFingerPos.x >= mPageOffset.x
					+ mPageSize.x / 2.0f && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x) ? true : false;
			boolean isFingerLeftSide = (mFingerPos.x >= mPageOffset.x && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x / 2.0f) ? true : false;
			boolean isTwoFingerRightSide = (mFingerPos.x >= mPageOffset.x && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x) ? true : false;
			boolean isTwoFingerLeftSide = (mFingerPos.x < mPageOffset.x && mFingerPos.x >= mPageOffset.x
					- mPageSize.x) ? true : false;

			// depending on finger position
			UnitedPTERenderer.PageTurnDirection direction = mRenderer
					.getPageTurnDirection();
			if (direction == UnitedPTERenderer.PageTurnDirection.FORWARD) {
				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (isFingerRightSide) {
						setPTEState(mReleaseState);
						runReleasePagingAnimation();
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (isTwoFingerRightSide) {
						setPTEState(mReleaseState);
						runReleasePagingAnimation();
					}
				}
			} else {
				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (isFingerLeftSide) {
						setPTEState(mReleaseState);
						runReleasePagingAnimation();
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (isTwoFingerLeftSide) {
						setPTEState(mReleaseState);
						runReleasePagingAnimation();
					}
				}
			}
		}

		@Override
		void onTouchMove(MotionEvent e) {
			// The first move event switches to dragging; setPTEState then reports a drag start.
			setPTEState(mDragState);
		}

		@Override
		public void onAnimationStart() {
		}

		@Override
		void onAnimationEnded() {
		}

		@Override
		public void onAutoFlipState() {
		}

		@Override
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		boolean onSingleTap(MotionEvent e) {
			// A tap on the half that started the hold commits the turn. The detector calls this
			// before onTouchUp for the same up event, so the committed state then ignores that up.
			// If a move event came first, the view is already dragging and this method is not
			// reached.
			boolean isFingerRightSide = (mFingerPos.x >= mPageOffset.x
					+ mPageSize.x / 2.0f && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x) ? true : false;
			boolean isFingerLeftSide = (mFingerPos.x >= mPageOffset.x && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x / 2.0f) ? true : false;
			boolean isTwoFingerRightSide = (mFingerPos.x >= mPageOffset.x && mFingerPos.x <= mPageOffset.x
					+ mPageSize.x) ? true : false;
			boolean isTwoFingerLeftSide = (mFingerPos.x < mPageOffset.x && mFingerPos.x >= mPageOffset.x
					- mPageSize.x) ? true : false;

			// depending on finger position
			UnitedPTERenderer.PageTurnDirection direction = mRenderer
					.getPageTurnDirection();
			if (direction == UnitedPTERenderer.PageTurnDirection.FORWARD) {
				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (isFingerRightSide) {
						setPTEState(mForwardState);
						runMiddlePaging(PTERenderer.PageTurnDirection.FORWARD);
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (isTwoFingerRightSide) {
						setPTEState(mForwardState);
						runMiddlePaging(PTERenderer.PageTurnDirection.FORWARD);
					}
				}
			} else {
				if (mPageType == PTERenderer.PageType.ONE_PAGE) {
					if (isFingerLeftSide) {
						setPTEState(mBackwardState);
						runMiddlePaging(PTERenderer.PageTurnDirection.BACKWARD);
					}
				} else if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					if (isTwoFingerLeftSide) {
						setPTEState(mBackwardState);
						runMiddlePaging(PTERenderer.PageTurnDirection.BACKWARD);
					}
				}
			}

			// Returns false even when a turn was started.
			return false;
		}

		@Override
		boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir) {
			return false;
		}

		public String toString() {
			return "HoldPaging";
		}
	}

	class ReleasePaging extends PTEState {
		@Override
		void onTouchDown(MotionEvent e) {
		}

		@Override
		void onTouchUp(MotionEvent e) {
		}

		@Override
		void onTouchMove(MotionEvent e) {
		}

		@Override
		public void onAnimationStart() {
		}

		@Override
		void onAnimationEnded() {
			// Returns to idle only while touch interaction is enabled; otherwise the view stays in
			// the release state after the return animation.
			if (mUseTouchInteraction) {
				setPTEState(mIdleState);
			}
		}

		@Override
		public void onAutoFlipState() {
		}

		@Override
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;

		}

		@Override
		boolean onSingleTap(MotionEvent e) {
			return false;
		}

		@Override
		boolean onDoingPageTurnAnimation(
				PTERenderer.PageTurnDirection turnDir) {
			return false;
		}

		public String toString() {
			return "ReleasePaging";
		}
	}

	/**
	 * Returns false without changing anything when the direction is disabled. Otherwise it sets
	 * the renderer direction and the state, pushes the pages, and starts from mFingerPos: a drag
	 * paging in math mode, or an auto paging that uses only the y value.
	 */
	protected boolean runPagingAnimation(
			PTERenderer.PageTurnDirection turnDir) {

		if (turnDir == PTERenderer.PageTurnDirection.FORWARD) {
			if (!mEnableForwardPaging) {
				return false;
			} else {
				mRenderer
						.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.FORWARD);
				setPTEState(mForwardState);
			}
		} else {
			if (!mEnableBackwardPaging) {
				return false;
			} else {
				mRenderer
						.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.BACKWARD);
				setPTEState(mBackwardState);
			}
		}

		setPagesToRenderer();
		boolean isMathPTEEnabled = isMathBasePTEUsing();

		if (isMathPTEEnabled) {
			mRenderer.runDragPaging(mPagingDuration, mFingerPos.x,
					mFingerPos.y);
		} else {
			mRenderer.runAutoPaging(mPagingDuration, mFingerPos.y);
		}

		return true;
	}

	public boolean doPageTurnAnimation(
			PTERenderer.PageTurnDirection turnDir) {
		// Only the idle state starts a turn; during any other state this returns false.
		return mState.onDoingPageTurnAnimation(turnDir);
	}

	public boolean doPageTurnAnimation(
			PTERenderer.PageTurnDirection turnDir,
			boolean isUsingMath) {
		if (DEBUG) {
			Log.i(TAG_PTE, "doPageTurnAnimation");
		}
		boolean isMathPTEEnabled = isMathBasePTEUsing();

		// In math mode, a backward request can turn on one-page backward dragging before the state
		// is asked to start the turn.
		if (isMathPTEEnabled && isUsingMath) {
			if (turnDir == PTERenderer.PageTurnDirection.BACKWARD) {
				mRenderer.setBackwardDragging((getPageType() == PTERenderer.PageType.ONE_PAGE ? true
						: false));
			}
		}

		return mState.onDoingPageTurnAnimation(turnDir);
	}

	/**
	 * Sends the current mFingerPos to the renderer as a touch-down or move in math mode, for
	 * callers that drive dragging with setFingerPosition.
	 */
	public void setDragDown() {
		boolean isMathPTEEnabled = isMathBasePTEUsing();

		if (isMathPTEEnabled) {
			mRenderer.setCustomPaging(mFingerPos.x, mFingerPos.y, TOUCH_DOWN_ID);
		}
	}

	public void setDragMove() {
		boolean isMathPTEEnabled = isMathBasePTEUsing();

		if (isMathPTEEnabled) {
			mRenderer.setCustomPaging(mFingerPos.x, mFingerPos.y, TOUCH_MOVE_ID);
		}
	}

	/**
	 * Starts a turn as if tapped at a fixed point: x=59 for backward, or mWidth-99 for forward
	 * (981 for a 1080-wide view), with y at a quarter of the height (480 for 1920). The finger
	 * position changes even when the direction is disabled and the call returns early. The current
	 * state is not checked first.
	 */
	public void playPageTurnAnimation(PTERenderer.PageTurnDirection turnDir) {

		if (turnDir == PTERenderer.PageTurnDirection.BACKWARD) {
			mFingerPos.x = 59;
			mFingerPos.y = mHeight / 4;

			if (!mEnableBackwardPaging)
				return;

			setPagesToRenderer();
			mRenderer.setBackwardDragging((getPageType() == PTERenderer.PageType.ONE_PAGE ? true
					: false));
			mRenderer
					.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.BACKWARD);
			setPTEState(mBackwardState);
		} else {
			mFingerPos.x = mWidth - 99;
			mFingerPos.y = mHeight / 4;

			if (!mEnableForwardPaging)
				return;

			setPagesToRenderer();
			mRenderer.setBackwardDragging(false);
			mRenderer
					.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.FORWARD);
			setPTEState(mForwardState);
		}

		setPagesToRenderer();
		// The turn starts from a synthetic tap at the chosen point.
		mRenderer.sendTapUp(new SAPoint(mFingerPos.x, mFingerPos.y));

		if (DEBUG) {
			Log.i(TAG_PTE, "playPageTurnAnimation" + ". mFingerPos.x="
					+ mFingerPos.x + ", mFingerPos.y=" + mFingerPos.y);
		}
	}

	/**
	 * Outside math mode the renderer attaches the page at the finger. In math mode nothing starts
	 * here, and Idle.onTouchDown sends the touch-down afterwards.
	 */
	private void runHoldPagingAnimation() {
		setPagesToRenderer();
		boolean isMathPTEEnabled = isMathBasePTEUsing();

		if (!isMathPTEEnabled) {
			mRenderer.runAttachPaging(mHoldPagingDuration, mFingerPos.x,
					mFingerPos.y);
		}
	}

	/**
	 * Pushes the pages, then animates the page back from the finger position over
	 * mReleasePagingDuration.
	 */
	private void runReleasePagingAnimation() {
		setPagesToRenderer();
		mRenderer.runReturnPaging(mReleasePagingDuration, mFingerPos.x,
				mFingerPos.y);
	}

	/**
	 * Finishes a turn from the current finger position without changing the state, which the
	 * callers set beforehand. Returns false without starting anything if the direction is
	 * disabled.
	 */
	private boolean runMiddlePaging(PTERenderer.PageTurnDirection turnDir) {
		if (turnDir == PTERenderer.PageTurnDirection.FORWARD) {
			if (!mEnableForwardPaging) {
				return false;
			} else {
				mRenderer
						.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.FORWARD);
			}
		} else {
			if (!mEnableBackwardPaging) {
				return false;
			} else {
				mRenderer
						.setPageTurnDirection(UnitedPTERenderer.PageTurnDirection.BACKWARD);
			}
		}

		setPagesToRenderer();
		mRenderer.runReleasePaging(mPagingDuration, mFingerPos.x, mFingerPos.y);
		return true;
	}

	/**
	 * Logs the requested state even when it is already current.
	 */
	private void setPTEState(PTEState state) {
		if (DEBUG_STATE) {
			Log.i(TAG_PTE, "setPTEState. Current state : " + state.toString());
		}

		// mPrevState changes only on a real transition, so it always refers to the state before
		// the latest change.
		if (mState != state) {
			mPrevState = mState;

			mState = state;
		}

		// Going from hold to drag fires a drag start, and going from drag to forward fires a drag
		// end; transitions that do not involve dragging notify nothing here.
		if (mPrevState != mDragState && mState == mDragState) {
			if (mAnimationListener != null) {
				mAnimationListener.animationStarted();
			}
			if (mAnimationListenerWithInfo != null) {
				mAnimationListenerWithInfo
						.animationStarted(GLAnimationInfo.AnimationType.DRAG_ANIM);
			}
		} else if (mPrevState == mDragState && mState != mDragState) {
			if (mAnimationListener != null) {
				mAnimationListener.animationEnded();
			}
			if (mAnimationListenerWithInfo != null) {
				mAnimationListenerWithInfo
						.animationEnded(GLAnimationInfo.AnimationType.DRAG_ANIM);
			}
		}
	}

	public PTEState getPTEState() {
		return mState;
	}

	/**
	 * Does nothing if the root slide does not exist; getVisible then reports false.
	 */
	public void setVisible(boolean isVisible) {
		if (mRootSlide != null) {
			mRootSlide.setHidden(!isVisible);
		}
	}

	public boolean getVisible() {
		if (mRootSlide != null) {
			return !mRootSlide.getHidden();
		}

		return false;
	}

	/**
	 * The renderer's animation callbacks, registered in initialize. On an end event, the typed
	 * event is chosen from the state before onAnimationEnded runs, because that call may switch to
	 * idle. Idle and drag states get no typed end event.
	 */
	private SAAnimation.SAAnimationListener mPagingAnimationListener = new SAAnimation.SAAnimationListener() {

		@Override
		public void onAnimationEnd(String tag) {
			if (mState != null) {
				if (mAnimationListener != null) {
					mAnimationListener.animationEnded();
				}
				if (mAnimationListenerWithInfo != null) {
					if ((mState == mForwardState)
							|| (mState == mBackwardState)) {
						mAnimationListenerWithInfo
								.animationEnded(GLAnimationInfo.AnimationType.PAGING_ANIM);
					} else if (mState == mHoldState) {
						mAnimationListenerWithInfo
								.animationEnded(GLAnimationInfo.AnimationType.HOLDING_ANIM);
					} else if (mState == mReleaseState) {
						mAnimationListenerWithInfo
								.animationEnded(GLAnimationInfo.AnimationType.RELEASE_ANIM);
					}
				}
				// State handling comes after the public listeners, and the custom listener is
				// called last.
				mState.onAnimationEnded();
				if (mCustomPagingAnimationListener != null) {
					mCustomPagingAnimationListener.animationEnded();
				}
			}
			if (DEBUG) {
				Log.i(TAG_PTE, "onAnimationEnd (SAAnimationListener)");
			}
		}

		@Override
		public void onAnimationRepeat(String tag) {
		}

		@Override
		public void onAnimationStart(String tag) {
			if (mState != null) {
				if (mAnimationListener != null) {
					mAnimationListener.animationStarted();
				}
				// No state does anything on start, so a start only reaches the listeners.
				mState.onAnimationStart();
				if (mCustomPagingAnimationListener != null) {
					mCustomPagingAnimationListener.animationStarted();
				}
			}
			if (DEBUG) {
				Log.i(TAG_PTE, "onAnimationStart (SAAnimationListener)");
			}
		}

	};

	/**
	 * Notified after the state on every renderer animation start and end; this class never assigns
	 * it.
	 */
	protected GLAnimation.AnimationListener mCustomPagingAnimationListener;

	/**
	 * True only for the two NPTE renderer types, and false before the renderer exists.
	 */
	protected boolean isMathBasePTEUsing() {
		if (null == mRenderer) {
			return false;
		}

		if ((mRenderer.getPTEType() == UnitedPTERenderer.PTEType.SURC_NPTE_BOOK)
				|| (mRenderer.getPTEType() == UnitedPTERenderer.PTEType.SURC_NPTE_PAGE)) {
			return true;
		} else {
			return false;
		}
	}

	// / @cond
	@Override
	public void onResume() {
		// Resets to idle before the surface resumes, so touches after a resume are handled by the
		// idle state.
		setPTEState(mIdleState);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void surfaceChangedJob(SurfaceHolder holder, int format, int w,
			int h) {
	}

	// / @endcond

	public void onUpdateFinished() {
		if (mUpdateListener != null) {
			mMsgHandler.sendEmptyMessage(MSG_UPDATE_FINISHED);
		}
		mIsReadyToTouchEvent = true;
	}

	/**
	 * The interface for the notification of UpdateFinished.
	 */
	public static interface UpdateListener {

		/**
		 * Called when the update has finished.
		 */
		public void onUpdateFinished();

	}

}
