/*
 * Drives PhysPTEView through its fxpaper engine on a Robolectric looper, calling onResize by hand
 * in place of the GL renderer. A six-page loader records every bitmap and material request, a view
 * subclass records queued GL events and counts physics frames, and a Recorder collects animation
 * and status callbacks. The tests check which pages the engine asks for, that touches turn pages
 * on PhysThread, which later stops, and that settings reach the engine.
 */
package com.samsung.uieffect.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.torlelix.engine.physics.PhysThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PhysPTEView reads Robolectric's clock. The config is the class's, as fxpaper loads in one sandbox
 * only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.samsung.uieffect.pte.PhysPTEView")
public class PhysPTEViewTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final PTEHost.Recorder mHeard = new PTEHost.Recorder();
	private final Bitmap[] mPages = PTEHost.pages(6);
	/**
	 * Synchronized because loader calls can arrive from outside the test thread while the test
	 * reads the list.
	 */
	private final List<String> mAsked = Collections.synchronizedList(new ArrayList<String>());
	private final List<Runnable> mQueued = new ArrayList<Runnable>();
	/**
	 * Atomic because frames are counted on the physics thread and read by the test.
	 */
	private final AtomicInteger mFrames = new AtomicInteger();

	/** Six pages; it writes down what the engine asks for. */
	private final PhysPageLoader mLoader = new PhysPageLoader() {
		public int totalNumOfPages() {
			return 6;
		}

		public Bitmap getPageBitmap(int lpn) {
			mAsked.add("bitmap " + lpn);
			// lpn is used as an index directly, relying on the view to wrap page numbers into 0..5
			// first.
			return mPages[lpn];
		}

		public Rect getPageRegion(int lpn) {
			return new Rect(0, 0, 8, 8);
		}

		public PhysPTEView.PageMaterial getPageMaterial(int lpn) {
			mAsked.add("material " + lpn);
			return PhysPTEView.PageMaterial.HARD;
		}
	};

	/** A view of the given page type, sized as its GL surface's renderer would size it. */
	private PhysPTEView showView(PTERenderer.PageType pageType) {
		PhysPTEView view = new PhysPTEView(mContext) {
			@Override
			public void queueEvent(Runnable r) {
				mQueued.add(r);
				super.queueEvent(r);
			}

			@Override
			public synchronized void onPhysicsFrame() {
				mFrames.incrementAndGet();
				super.onPhysicsFrame();
			}
		};
		view.setPageType(pageType);
		view.setPageLoader(mLoader);
		view.setUseTouchInteraction(true);
		view.setAnimationListener(mHeard);
		view.setAnimationListenerWithPageInfo(mHeard);
		view.setStatusChangeListener(new PhysPTEView.StatusChangeListener() {
			public void onStatusChanged(int status, int index, boolean directionLeft) {
				mHeard.add("status " + status + " " + index);
			}
		});
		PTEHost.show(view);
		// Robolectric draws no GL, so the test calls onResize itself, as the surface's renderer
		// would.
		view.onResize(PTEHost.WIDTH, PTEHost.HEIGHT);
		return view;
	}

	@Test
	public void resizeInitialisesTheEngineWhichAsksForThePagesAroundPageZero() {
		showView(PTERenderer.PageType.TWO_PAGE);

		// Two-page mode around page 0 asks for the materials of 4, 0 and 2, then for the bitmaps
		// of six pages starting at 4 and wrapping past 5.
		assertEquals(Arrays.asList("material 4", "material 0", "material 2", "bitmap 4", "bitmap 5", "bitmap 0",
				"bitmap 1", "bitmap 2", "bitmap 3"), mAsked);
	}

	@Test
	public void onePageAsksForFrontsOnlyAndChangePageBitmapSkipsPagesNotHeld() {
		PhysPTEView view = showView(PTERenderer.PageType.ONE_PAGE);
		// One-page mode asks only for pages 5, 0 and 1, one bitmap each.
		assertEquals(Arrays.asList("material 5", "material 0", "material 1", "bitmap 5", "bitmap 0", "bitmap 1"),
				mAsked);

		// Page 1 is held, so its change is queued to the GL thread; page 4 is not held, and
		// nothing more is queued.
		view.changePageBitmap(1, mPages[2], null);
		assertEquals(1, mQueued.size());
		view.changePageBitmap(4, mPages[2], null);
		assertEquals(1, mQueued.size());
	}

	@Test
	public void touchAcrossTheMiddleTurnsThePageOnThePhysicsThread() throws Throwable {
		// Another view made in the same millisecond is destroyed: the engine still serves this one.
		PhysPTEView other = new PhysPTEView(mContext);
		PhysPTEView view = showView(PTERenderer.PageType.TWO_PAGE);
		other.finalize();

		PTEHost.send(view, MotionEvent.ACTION_DOWN, 900);
		PhysThread thread = PhysThread.getInstance();
		assertNotEquals(Thread.State.NEW, thread.getState());
		PTEHost.send(view, MotionEvent.ACTION_MOVE, 700);
		PTEHost.send(view, MotionEvent.ACTION_UP, 600);
		mHeard.await("ended 1 2");

		// Expected order: two starts, status 1 at index 0 as the turn begins and -1 at index 2 as
		// it lands, then both end callbacks, the page-info one with index 1 and second value 2.
		assertEquals(Arrays.asList("started", "started", "status 1 0", "status -1 2", "ended", "ended 1 2"),
				mHeard.take());
		// The thread is expected to stop on its own once the turn has settled.
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertTrue(mAsked.containsAll(Arrays.asList("bitmap 4", "material 4")));
	}

	@Test
	public void setCurrentPageResetsTheEngineAndTellsTheListeners() throws InterruptedException {
		// Jumping to page 4 in two-page mode gives only end callbacks, with index 3 and second
		// value 4, and fetches material 2.
		showView(PTERenderer.PageType.TWO_PAGE).setCurrentPage(4);
		mHeard.await("ended 3 4");
		assertEquals(Arrays.asList("ended", "ended 3 4"), mHeard.take());
		assertTrue(mAsked.contains("material 2"));

		showView(PTERenderer.PageType.ONE_PAGE).setCurrentPage(4);
		mHeard.await("ended 4 0");
		assertEquals(Arrays.asList("ended", "ended 4 0"), mHeard.take());
	}

	@Test
	public void settingsReachTheEngineAndPauseOrResizeStopTheThread() throws InterruptedException {
		PhysPTEView view = showView(PTERenderer.PageType.TWO_PAGE);
		view.setVisible(false);
		assertFalse(view.getVisible());
		view.setSpeed(0.25f);
		view.setLogMessage(true);
		view.setMaxTurnPageCount(3);

		// Without page loop no turn starts before the first page; with it, the turn goes round.
		PTEHost.swipe(view, 600, 900);
		assertFalse(mHeard.take().toString().contains("status"));
		view.setPageLoop(true);
		// A resize keeps the speed: the turn takes four frames from the release.
		view.onResize(PTEHost.WIDTH, PTEHost.HEIGHT);
		PTEHost.send(view, MotionEvent.ACTION_DOWN, 600);
		// Holding the view's monitor blocks onPhysicsFrame while the up is sent and the counter is
		// zeroed, so only frames after the release are counted.
		synchronized (view) {
			PTEHost.send(view, MotionEvent.ACTION_UP, 900);
			mFrames.set(0);
		}
		// With page loop on, the backward turn from page 0 wraps round and ends at index 3.
		mHeard.await("ended 3 4");
		assertEquals(4, mFrames.get());
		assertTrue(mHeard.take().containsAll(Arrays.asList("status 1 0", "status -1 4")));

		// A touch region of the whole view: 700 and 600 lie on the same half.
		view.setPageRegion(new Point(0, 0), new Point(1000, 600));
		view.onResize(1000, 600);
		mHeard.take();
		PTEHost.swipe(view, 700, 600);
		assertFalse(mHeard.take().toString().contains("status"));

		PhysThread thread = PhysThread.getInstance();
		assertTrue(thread.isAlive());
		// Pausing the view is expected to end the physics thread.
		view.onPause();
		thread.join(5000);
		assertFalse(thread.isAlive());

		// A new down makes a fresh thread instance, which the following resize stops.
		PTEHost.send(view, MotionEvent.ACTION_DOWN, 900);
		thread = PhysThread.getInstance();
		assertTrue(thread.isAlive());
		view.onResize(800, 600);
		thread.join(5000);
		assertFalse(thread.isAlive());

		mHeard.take();
		view.setUpdateListener(mHeard);
		// Calling onUpdateFinished by hand stands in for a rendered frame; after 10 ms of looper
		// time the listener has heard one update and the view is ready for touches.
		view.onUpdateFinished();
		PTEHost.idle(10);
		assertEquals(Arrays.asList("update"), mHeard.take());
		assertTrue(view.getIsReadyToTouchEvent());
	}
}
