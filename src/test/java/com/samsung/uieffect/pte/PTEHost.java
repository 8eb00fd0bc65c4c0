/*
 * Test helpers that attach a view to a Robolectric activity at a fixed 1000 x 600 size, advance
 * the paused main looper, build single-pointer touches at mid-height and record listener callbacks
 * as strings. show and showTwoPages perform the layout that tests then inspect. swipe and send
 * share one down time, so each move and up belongs to the last down. Recorder is written from
 * whatever thread calls a listener and read from the test thread, so its list is guarded by its
 * own monitor.
 */
package com.samsung.uieffect.pte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.graphics.GLAnimation;
import com.samsung.graphics.GLAnimationInfo;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the tests: an Activity that lays a view out at 1000 x 600, the main
 * looper, touches, and listeners that write down what they hear.
 */
final class PTEHost {
	static final int WIDTH = 1000;
	static final int HEIGHT = 600;

	static <T extends View> T show(T view) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
		activity.setContentView(root);
		// Runs 20 ms of queued main-looper work so that layout and the first posted tasks finish
		// before the test looks at the view.
		idle(20);
		return view;
	}

	/**
	 * Shows a two-page view fed by an ebook window over the pages, at page 1 with a step of 2, and
	 * hands the window on to the view, as a caller does.
	 */
	static <T extends UnitedPTEView> T showTwoPages(T view, Bitmap[] pages, UnitedPTEView.UpdateListener listener) {
		PageBitmapLoadTesterForEBook loader = new PageBitmapLoadTesterForEBook(pages, PageBitmapLoadTester.PageLoadType.TWO_PAGE);
		loader.setPageStepForPTETest(2);
		view.setPageType(PTERenderer.PageType.TWO_PAGE);
		view.setPageBitmapLoader(loader);
		view.setUpdateListener(listener);
		show(view);
		// The bitmaps are handed over after show, once layout has refreshed the window through
		// updatePage.
		view.setPageBitmaps(loader.getBitmapList());
		return view;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Bitmap[] pages(int count) {
		Bitmap[] pages = new Bitmap[count];
		for (int i = 0; i < count; i++) {
			pages[i] = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			// Each page is a separate 8 x 8 bitmap so that tests can tell pages apart with
			// assertSame; for example, i = 1 is filled with rgb(40, 215, 128).
			pages[i].eraseColor(Color.rgb(40 * i, 255 - 40 * i, 128));
		}
		return pages;
	}

	private static long sDownTime;

	/** Sends a down at the first x, a move to each next x and an up at the last, 30 ms apart. */
	static boolean swipe(View view, float... xs) {
		sDownTime = SystemClock.uptimeMillis();
		boolean handled = send(view, MotionEvent.ACTION_DOWN, xs[0]);
		for (int i = 1; i < xs.length; i++) {
			// Idling advances the Robolectric clock, so each move carries a later event time and
			// timed animations progress between points.
			idle(30);
			send(view, MotionEvent.ACTION_MOVE, xs[i]);
		}
		send(view, MotionEvent.ACTION_UP, xs[xs.length - 1]);
		// Only the down's result is returned; the results of the moves and the up are dropped.
		return handled;
	}

	static boolean send(View view, int action, float x) {
		if (action == MotionEvent.ACTION_DOWN) {
			sDownTime = SystemClock.uptimeMillis();
		}
		// Every event sits at y = 300 with metaState 0 and carries the latest down's time, so a
		// move or up sent without an earlier down reuses a stale or zero down time.
		MotionEvent event = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, x, HEIGHT / 2, 0);
		boolean handled = view.dispatchTouchEvent(event);
		// The event is recycled right after dispatch, so a view must not hold on to it.
		event.recycle();
		return handled;
	}

	/** Writes down each listener call, such as "started", "ended PAGING_ANIM" or "update". */
	static class Recorder implements GLAnimation.AnimationListener, GLAnimation.AnimationListenerWithAniInfo,
			GLAnimation.AnimationListenerWithPageInfo, UnitedPTEView.UpdateListener, PhysPTEView.UpdateListener {
		final List<String> calls = new ArrayList<String>();

		/**
		 * notifyAll wakes any await loop running on another thread.
		 */
		synchronized void add(String call) {
			calls.add(call);
			notifyAll();
		}

		synchronized List<String> take() {
			List<String> taken = new ArrayList<String>(calls);
			calls.clear();
			return taken;
		}

		synchronized void await(String call) throws InterruptedException {
			// Waits at most ten seconds and returns silently on timeout, so callers follow with
			// their own asserts on take().
			long end = System.currentTimeMillis() + 10000;
			while (!calls.contains(call) && System.currentTimeMillis() < end) {
				// wait(100) releases the monitor so that listener threads can add calls while the
				// test waits.
				wait(100);
			}
		}

		public void firstRenderingFinished() {
			add("first");
		}

		public void animationStarted() {
			add("started");
		}

		public void animationEnded() {
			add("ended");
		}

		public void animationStarted(GLAnimationInfo.AnimationType type) {
			add("started " + type);
		}

		public void animationEnded(GLAnimationInfo.AnimationType type) {
			add("ended " + type);
		}

		public void animationEnded(int currentPageIndex, int direction) {
			add("ended " + currentPageIndex + " " + direction);
		}

		public void onUpdateFinished() {
			add("update");
		}
	}
}
