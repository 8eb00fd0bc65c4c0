/*
 * Runs under Robolectric, where the main looper's clock moves only through advance, so each step
 * runs in a set order. Six solid-colour bitmaps go into a two-page loader, the view is set up to
 * print its callbacks and is attached, then drags alternate with clock advances, and the view gets
 * the loader's bitmap list after each one. drag and touch share mView and mDownTime, so they work
 * only once mView is set.
 */
package com.samsung.uieffect.pte.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.graphics.GLAnimation;
import com.samsung.graphics.GLAnimationInfo;
import com.samsung.uieffect.pte.PTERenderer;
import com.samsung.uieffect.pte.PageBitmapLoadTester.PageLoadType;
import com.samsung.uieffect.pte.PageBitmapLoadTesterForEBook;
import com.samsung.uieffect.pte.UnitedPTEView;
import com.samsung.uieffect.pte.ebook.PTEViewForEBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * An example, not a test: an Activity shows an ebook page-turn view in two-page mode over six
 * pages, and one page is turned forward and one back by touch. Run it with
 * mvn -B test -Dtest=PageTurnExample
 */
@RunWith(RobolectricTestRunner.class)
public class PageTurnExample {
	/**
	 * One colour per page; the array's length sets the page count, here six.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };

	private PTEViewForEBook mView;
	/**
	 * Down time of the current gesture; touch stamps it on every event of that gesture.
	 */
	private long mDownTime;

	@Test
	public void turnOnePageForwardAndOneBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Bitmap[] pages = new Bitmap[COLORS.length];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
			pages[i].eraseColor(COLORS[i]);
		}
		PageBitmapLoadTesterForEBook loader = new PageBitmapLoadTesterForEBook(pages, PageLoadType.TWO_PAGE);
		// The bitmap constructors leave the page step at 0.
		loader.setPageStepForPTETest(2);

		mView = new PTEViewForEBook(activity);
		mView.setPageType(PTERenderer.PageType.TWO_PAGE);
		mView.setPageBitmapLoader(loader);
		mView.setUpdateListener(new UnitedPTEView.UpdateListener() {
			public void onUpdateFinished() {
				System.out.println("update finished");
			}
		});
		mView.setAnimationListenerWithInfo(new GLAnimation.AnimationListenerWithAniInfo() {
			public void firstRenderingFinished() {
				System.out.println("first rendering finished");
			}

			public void animationStarted(GLAnimationInfo.AnimationType type) {
				System.out.println("animation started: " + type);
			}

			public void animationEnded(GLAnimationInfo.AnimationType type) {
				System.out.println("animation ended: " + type);
			}
		});

		FrameLayout root = new FrameLayout(activity);
		// The view is 1000 wide and 600 high, so x 900 lies in its right half, x 100 lies in its
		// left half, and touch's fixed y of 300 is mid-height.
		root.addView(mView, new FrameLayout.LayoutParams(1000, 600));
		activity.setContentView(root);
		// Runs queued main-looper work, such as layout, before any bitmaps are handed to the view.
		advance(20);
		mView.setPageBitmaps(loader.getBitmapList());
		System.out.println("current page: " + loader.getCurrentPage());

		System.out.println("-- drag the right page to the left");
		drag(900, 700, 300);
		// Runs delayed main-looper tasks that fall due within 1000 ms, such as the end of an
		// animation.
		advance(1000);
		mView.setPageBitmaps(loader.getBitmapList());
		System.out.println("current page: " + loader.getCurrentPage());

		System.out.println("-- drag the left page to the right");
		drag(100, 300, 800);
		advance(1000);
		mView.setPageBitmaps(loader.getBitmapList());
		System.out.println("current page: " + loader.getCurrentPage());
	}

	/**
	 * Sends a down at xs[0], then a move to each later x 30 ms apart, then an up at the last x, so
	 * drag(900, 700, 300) spans 60 ms. With one x there is only a down and an up, and with none
	 * xs[0] throws.
	 */
	private void drag(float... xs) {
		mDownTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, xs[0]);
		for (int i = 1; i < xs.length; i++) {
			advance(30);
			touch(MotionEvent.ACTION_MOVE, xs[i]);
		}
		touch(MotionEvent.ACTION_UP, xs[xs.length - 1]);
	}

	private void touch(int action, float x) {
		MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, x, 300, 0);
		mView.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void advance(long millis) {
		// Also moves SystemClock.uptimeMillis forward, so each touch event gets a later time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
