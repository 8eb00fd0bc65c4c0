package com.samsung.uieffect.pte;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.torlelix.engine.physics.FXPaper;
import com.torlelix.engine.physics.PhysGLSurface;
import com.torlelix.engine.physics.PhysThread;
import com.samsung.graphics.GLAnimation;
import com.samsung.graphics.GLAnimationInfo;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * UI effects by using PTE(Paper Turn Effect).<br/>
 * PhysPTEView is using to implement user interaction PTE.<br/>
 * PhysPTEView has AnimationListener.<br/>
 * AnimationListener monitors PTE status.
 * </p>
 */
public class PhysPTEView extends PhysGLSurface implements PhysGLSurface.RenderNotifier {
	private static final String TAG = "UnitedPTE";
	private static final String BUILD_VERSION = "(2013/08/01)";
	private static final String BUILD_TIME = "(August 01 19:00:00)";
	
	private static final int MSG_RESIZE = 1;
	private static final int MSG_UPDATE_FINISHED = 2;
	
	/**
	 * Page material
	 */
	public enum PageMaterial {
		VERY_SOFT,
		SOFT,
		HARD
	}

	protected int mWidth = 0;
	protected int mHeight = 0;
	protected int mPrevWidth = 0;
	protected int mPrevHeight = 0;
	protected Rect mPageRegion = null;
	protected PTERenderer.PageType mPageType = PTERenderer.PageType.NONE;
	protected PTERenderer.PagingDirection mPagingDirection = PTERenderer.PagingDirection.HORIZONTAL;

	protected PTEView.TouchListener mTouchListener = null;
	protected GLAnimation.AnimationListener mAnimationListener = null;
	protected GLAnimation.AnimationListenerWithAniInfo mAnimationListenerWithInfo = null;
	protected GLAnimation.AnimationListenerWithPageInfo mAnimationListenerWithPageInfo = null;

	/**
	 * Callback when pte_view status is updated.<br/>
	 * PTE render thread is finished to updated.
	 */
	public interface UpdateListener {
		void onUpdateFinished();
	}

	private UpdateListener mUpdateListener = null;
	
	/**
	 * Callback when pte_view status is changed.<br/>
	 * pte_view can be in fliping, finished, ready etc.
	 */
	public interface StatusChangeListener {
		/**
		 * @param status - flip started or ended
		 * @param index - flipped page
		 * @param direction_left - flip direction
		 */
		void onStatusChanged(int status, int index, boolean direction_left);
	}

	private StatusChangeListener mStatusChangeListener = null;

	/**
	 * Jobs wait here until relayOut runs them or another method hands them to the GL thread with
	 * queueEvent.
	 */
	private Queue<Runnable> rQueue = new LinkedList<Runnable>();

	/*
	 * Set this variable true to flip pages by touch interaction
	 */
	protected boolean mUseDragAnimation = false;

	protected boolean mIsReadyToTouchEvent = false;
	
	public PhysPageLoader mPageLoader = null;

	private boolean mIsSetPageRegion = false;
	
	private long mPTEID = 0;
	private static final AtomicLong sPTEIDCount = new AtomicLong();
	private float mSpeed = 0.5f;

	private Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_RESIZE:
				// The old size is kept before it is overwritten.
				mPrevWidth = mWidth;
				mPrevHeight = mHeight;
				mWidth = msg.arg1;
				mHeight = msg.arg2;
				relayOut();
				break;
			case MSG_UPDATE_FINISHED:
				if (mUpdateListener != null) mUpdateListener.onUpdateFinished();
				break;
			default:
				break;
			}
		}
	};


	public PhysPTEView(Context context) {
		super(context);
		initialize(context);
		Log.v(TAG, "type - PhysPTEView");
	}

	public PhysPTEView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		Log.v(TAG, "type - PhysPTEView");
	}


	@Override
	protected void finalize() throws Throwable {
		try {
			FXPaper.onDestroyed(mPTEID);
		} finally {
			super.finalize();
		}
	}

	private void initialize(Context context) {
		// Each view takes the next id. It keys every per-view FXPaper call, and it is released
		// again in finalize.
		mPTEID = sPTEIDCount.incrementAndGet();
		FXPaper.onCreated(mPTEID); // Create FXPaper physics engine
		Log.i(TAG, "SVI UNITEDPTE-JAR-RELEASE DATE" + BUILD_VERSION);
		Log.i(TAG, "SVI UNITEDPTE-JAR-BUILD TIME  " + BUILD_TIME);
	}

	/**
	 * Set onInit, set pageRegion, then run queued jobs
	 */
	protected synchronized void relayOut() {
		Log.v(TAG, "relayOut");
		// Order matters: onInit first, then speed and page region, and only then the queued jobs,
		// which expect an initialised engine. These jobs run directly here, not through
		// queueEvent.
		FXPaper.onInit(mWidth, mHeight, this, mPTEID);
		FXPaper.setSpeed(mSpeed, mPTEID);

		if (mIsSetPageRegion == true)
			FXPaper.setPageRegion(mPageRegion, mPTEID);
		else
			FXPaper.setPageRegion(new Rect(mWidth/2, 0, mWidth, mHeight), mPTEID);

		// execute queued job
		while(!rQueue.isEmpty()) {
			rQueue.poll().run();
		}
		Log.v(TAG, "returning from relayOut");
	}

	/**
	 * Set page type<br/>
	 * set onePage or twoPage
	 * @param pageType - PageType.ONE_PAGE/TWO_PAGE
	 */
	public void setPageType(PTERenderer.PageType pageType) {
		Log.v(TAG, "setPageType");
		mPageType = pageType;
		// Only ONE_PAGE maps to true. TWO_PAGE and NONE both map to false.
		FXPaper.setPageType(mPageType == PTERenderer.PageType.ONE_PAGE ? true : false);
		Log.v(TAG, "returning from setPageType");
	}

	/**
	 * Set PageRegion<br/>
	 * Set some padding for space between page
	 * @param left_top_point - Left Top Point (left page)
	 * @param width_height_point - page width and height (left page)
	 */
	public void setPageRegion(Point left_top_point, Point width_height_point) {

		Log.v(TAG, String.format("setPageRegion, (x,y)-(x,y)", left_top_point.x, left_top_point.y, left_top_point.x + width_height_point.x, left_top_point.y + width_height_point.y));
		// The corner plus the size gives the far corner. For example, (10, 20) and (500, 800) give
		// Rect(10, 20, 510, 820). It is applied at the next relayOut.
		mPageRegion = new Rect(left_top_point.x, left_top_point.y, left_top_point.x + width_height_point.x, left_top_point.y + width_height_point.y);
		mIsSetPageRegion = true;
	}

	/**
	 * Set Speed, Flipping
	 * @param val - flipping speed value
	 */
	public void setSpeed(float val) {
		Log.v(TAG, String.format("setSpeed %f", val));
		mSpeed = val;
		FXPaper.setSpeed(val, mPTEID);
	}

	@Override
	public void onResize(int width, int height) {
		// Stop the physics thread before the engine is re-initialised for the new size, so no step
		// runs against the old layout.
		synchronized (PhysThread.getSync()) {
			PhysThread.getInstance().interrupt();
			PhysThread.getInstance().destroyPrevious();
		}
		Log.v(TAG, "onResize");
		super.onResize(width, height);
		Message msg = new Message();
		msg.what = MSG_RESIZE;
		msg.arg1 = width;
		msg.arg2 = height;
		// dispatchMessage runs handleMessage right here on the calling thread, so relayOut has
		// finished before onResize returns.
		mMsgHandler.dispatchMessage(msg);
		Log.v(TAG, "returning from onResize");
	}

	/**
	 * Use interaction or not
	 * @param isUseInteraction - true to flip pages by touch, default false
	 */
	public void setUseTouchInteraction(boolean isUseInteraction) {
		mUseDragAnimation = isUseInteraction;
	}

	/**
	 * Set TouchListener callback OnTouch <br/>
	 * If the listener consumes the touch event, the page is not flipped.
	 * @param touchListener - touch callback listener
	 */
	public void setTouchListener(PTEView.TouchListener touchListener) {
		mTouchListener = touchListener;
	}

	/**
	 * Set Update callback listener<br/>
	 * @param listener
	 */

	public void setUpdateListener(UpdateListener listener){
		if(listener != null){
			mUpdateListener = listener;
			enableUpdateListener(true);
			setRenderNotifier(this);
		} else {
			mUpdateListener = null;
			enableUpdateListener(false);
			setRenderNotifier(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mTouchListener != null) {
			// A consumed event returns false. With drag disabled the event is reported as handled
			// but nothing flips.
			if (mTouchListener.onTouchEvent(e)) {
				// touch is consumed by TouchListener. (Do not flip)
				return false;
			}
		}
		if (!mUseDragAnimation)
			return true;

		synchronized (PhysThread.getSync()) {
			// The physics thread is started lazily on the first interactive touch, and
			// animationStarted fires only when it starts.
			if (PhysThread.getInstance().getState() == Thread.State.NEW) {
				PhysThread.getInstance().initThread(this);
				PhysThread.getInstance().start();
				if (mAnimationListener != null)
					mAnimationListener.animationStarted();
				if (mAnimationListenerWithInfo != null)
					mAnimationListenerWithInfo.animationStarted(GLAnimationInfo.AnimationType.PAGING_ANIM);
				if (mAnimationListenerWithPageInfo != null)
					mAnimationListenerWithPageInfo.animationStarted();
			}
		}

		int pi, pid;
		// DOWN and UP carry one changed pointer, found by getActionIndex. MOVE batches all
		// pointers, so each one is forwarded.
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			pi = e.getActionIndex();
			pid = e.getPointerId(pi);
			FXPaper.onTouch(pid,(int)e.getX(pi), (int)e.getY(pi), e.getActionMasked());
		} 
		if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			pi = e.getActionIndex();
			pid = e.getPointerId(pi);
			FXPaper.onTouch(pid,(int)e.getX(pi), (int)e.getY(pi), e.getActionMasked());
		} 
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			for (pi = 0; pi < e.getPointerCount(); pi++) {
				FXPaper.onTouch(e.getPointerId(pi), (int)e.getX(pi), (int)e.getY(pi), e.getActionMasked());
			}
		}
		return super.onTouchEvent(e);
	}

	public synchronized void onPhysicsFrame() {
		FXPaper.onStep();
		// hand queued jobs to the GL thread
		while(!rQueue.isEmpty()) queueEvent(rQueue.poll());
		requestRender();
	}

	public void notifyStatusChanged(int status, int page, boolean isRight)
	{
		
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onStatusChanged(status, page, isRight);
		} else {
			// -1: flip ended
			if (status == -1) {
				if (isRight == true) {
					Log.v(TAG, Integer.toString(page) + " end flipping to right");
				} else {
					Log.v(TAG, Integer.toString(page) + " end flipping to left");
				} 
			}
			// 1: flip started
			if (status == 1) {
				if (isRight == true) {
					Log.v(TAG, Integer.toString(page) + " start flipping to right");
				} else {
					Log.v(TAG, Integer.toString(page) + " start flipping to left");
				} 
			}
		}
	}

	public void notifySimulationEnded(int left_page, int right_page)
	{
		Log.v(TAG, "notifySimulationEnded");
		synchronized (PhysThread.getSync()) {
			PhysThread.getInstance().interrupt();
			PhysThread.getInstance().destroyPrevious();
		}

		if (mAnimationListener != null) {
			mAnimationListener.animationEnded();
		}

		if (mAnimationListenerWithInfo != null) {
			mAnimationListenerWithInfo.animationEnded(GLAnimationInfo.AnimationType.PAGING_ANIM);
		}

		if (mAnimationListenerWithPageInfo != null) {
			mAnimationListenerWithPageInfo.animationEnded(left_page, right_page);
		}
	}

	/**
	 * 
	 * @param listener - define event handling function(onStatusChanged) in StatusChangeListener.
	 * If you want to put the request for changing page to your thread, define it in this funcion.
	 */
	public void setStatusChangeListener(StatusChangeListener listener) {
		mStatusChangeListener = listener;
	}

	@Override
	public void onUpdateFinished() {
		// Posts to mMsgHandler so the listener runs on the thread that created the view. The ready
		// flag is set even without a listener.
		if(mUpdateListener != null) mMsgHandler.sendEmptyMessage(MSG_UPDATE_FINISHED);
		mIsReadyToTouchEvent = true;
	}

	// Stop physics thread
	@Override
	public void onPause() {
		synchronized (PhysThread.getSync()) {
			PhysThread.getInstance().interrupt();
			PhysThread.getInstance().destroyPrevious();
		}
		Log.v(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onPause");
		super.onResume();
	}

	/**
	 * Set animation listener
	 * @param listener - AnimationListener
	 */
	public void setAnimationListener(GLAnimation.AnimationListener listener) {
		mAnimationListener = listener;
	}

	/**
	 * Set AnimationListenerWithInfo<br/>
	 * @param listener - AnimationListenerWithAniInfo
	 */
	public void setAnimationListenerWithInfo(GLAnimation.AnimationListenerWithAniInfo listener) {
		mAnimationListenerWithInfo = listener;
	}

	/**
	 * Set AnimationListenerWithPageInfo<br/>
	 * By using this listener, you can get the left and right page when the animation ends
	 * @param listener - AnimationListenerWithPageInfo
	 */
	public void setAnimationListenerWithPageInfo(GLAnimation.AnimationListenerWithPageInfo listener) {
		mAnimationListenerWithPageInfo = listener;
	}
	
	

	/**
	 * Set visible
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible) {
		// Requesting a render makes the change show even while no animation is running.
		setHidden(!isVisible, mPTEID);
        requestRender();
	}
	
	public boolean getVisible () {
		return !getHidden();
	}
	
	/**
	 * Set PageLoader
	 * @param sl
	 */
	public void setPageLoader(PhysPageLoader sl) {
		mPageLoader = sl;
	}
	
	public boolean getIsReadyToTouchEvent() {
		return mIsReadyToTouchEvent;
	}
	
	/**
	 * Set Page Bitmap by yourself
	 * @param lpn
	 * @param front_bitmap
	 * @param back_bitmap
	 */
	public synchronized void changePageBitmap(int lpn, final Bitmap front_bitmap, final Bitmap back_bitmap)
	{
		Log.v(TAG, String.format("changePageBitmap %d", lpn));

		final int ppn = FXPaper.getPpn(lpn);
		// -1 means lpn has no physical page in the engine, so nothing is queued.
		if(ppn == -1) {
			Log.v(TAG, String.format("Already done ended page %d %d", ppn, lpn));
			return;
		}

		Runnable cloader = new Runnable() {
			@Override
			public void run() {
				// Only TWO_PAGE gets a back bitmap. ONE_PAGE and NONE get null.
				if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					FXPaper.setPageBitmap(ppn, front_bitmap, back_bitmap);
				} else 
				FXPaper.setPageBitmap(ppn, front_bitmap, null);
			}
		};

		// Draining after offer also hands over any earlier queued jobs, in their original order.
		rQueue.offer(cloader);

		// Execute runnable polled from rQueue.
		while(!rQueue.isEmpty()) queueEvent(rQueue.poll());
		requestRender();

	}
	
	public void requestPageBitmap(final int ppn, int lpn)
	{	
		Log.v(TAG, String.format("requestPageBitmap %d %d", ppn, lpn));

		// Only queues the job. It runs at the next drain of rQueue in relayOut, onPhysicsFrame,
		// changePageBitmap or setCurrentPage, so bitmaps are fetched from the loader on that
		// thread.
		if (mPageLoader == null) 
			return;
		
		// Wrap negative lpn into the page range.
		
		while(lpn < 0)
			lpn += mPageLoader.totalNumOfPages();
		
		final int final_lpn_front = lpn % mPageLoader.totalNumOfPages();
		final int final_lpn_back = (lpn + 1) % mPageLoader.totalNumOfPages();

		Runnable bloader = new Runnable() {

			@Override
			public void run() {
				if (mPageType == PTERenderer.PageType.TWO_PAGE) {
					FXPaper.setPageBitmap(ppn, mPageLoader.getPageBitmap(final_lpn_front), mPageLoader.getPageBitmap(final_lpn_back));
					FXPaper.setFrontPageBitmapRegion(ppn, mPageLoader.getPageRegion(final_lpn_front));
					FXPaper.setBackPageBitmapRegion(ppn, mPageLoader.getPageRegion(final_lpn_back));
				} else 
				{
					FXPaper.setPageBitmap(ppn, mPageLoader.getPageBitmap(final_lpn_front), null);
					FXPaper.setFrontPageBitmapRegion(ppn, mPageLoader.getPageRegion(final_lpn_front));
				}

			}
		};

		rQueue.offer(bloader);
		
	}

	public void requestPageMaterial(int ppn, int lpn)
	{	
		Log.v(TAG, String.format("requestPageMaterial %d %d", ppn, lpn));

		if (mPageLoader == null) {
			// Without a loader every page gets SOFT. Unlike bitmaps, material is applied at once,
			// not queued.
			FXPaper.setPageMaterial(ppn, PageMaterial.SOFT.ordinal());
			return;
		} 
		
		// Wrap negative lpn into the page range.
		
		while(lpn < 0)
			lpn += mPageLoader.totalNumOfPages();
		
		final int final_lpn_front = lpn % mPageLoader.totalNumOfPages();
		FXPaper.setPageMaterial(ppn, mPageLoader.getPageMaterial(final_lpn_front).ordinal());
	}
	
	public int getTotalNumPages()
	{
		if (mPageLoader == null) {
			return 0;
		} 

		return mPageLoader.totalNumOfPages();
	}

	/**
	 * Reset the view to the given page
	 * @param lpn
	 */
	public synchronized void setCurrentPage(final int lpn)
	{
		Log.v(TAG, String.format("setCurrentPage %d", lpn));

		synchronized (PhysThread.getSync()) {
			// Only interrupt a thread that was started. A NEW thread is left as is, so the next
			// touch can still start it.
			if (PhysThread.getInstance().getState() != Thread.State.NEW) {
				PhysThread.getInstance().interrupt();
				PhysThread.getInstance().destroyPrevious();
			}
		}
		
		// Execute all runnables in queued jobs queue
		while(!rQueue.isEmpty()) queueEvent(rQueue.poll());
		
		// This job should be executed after every other runnables in queue are executed. Add to queue. 
		queueEvent(new Runnable(){
			@Override
			public void run() {
				setCurrentPageInternal(lpn);
			}
		});
		
		requestRender();
	}
	
	// Runs on the GL thread
	private synchronized void setCurrentPageInternal(int lpn) {

		FXPaper.resetToPage(lpn, mPTEID);
		
		// execute queued job
		while(!rQueue.isEmpty())
			queueEvent(rQueue.poll());
		
		// Listeners get (lpn, 0) for one page and (lpn - 1, lpn) for two pages. For example, lpn 4
		// gives (3, 4). They are called on the GL thread.
		if (mPageType == PTERenderer.PageType.ONE_PAGE)
			notifySimulationEnded(lpn, 0);
		else
			notifySimulationEnded(lpn - 1, lpn);
	}

	public void setLogMessage(boolean use) {
		Log.v(TAG, "setLogMessage");
		FXPaper.setLogMessage(use, mPTEID);
	}

	public void setPageLoop(boolean infinity) {
		Log.v(TAG, "setPageLoop");
		FXPaper.setPageLoop(infinity, mPTEID);
	}



	public void setMaxTurnPageCount(int max_page_count) {
		Log.v(TAG, String.format("setMaxTurnPageCount %d", max_page_count));
		FXPaper.setMaxTurnPageCount(max_page_count, mPTEID);
	}
		
}
