/*
 * Exercises UnitedPTEView end to end on a Robolectric looper. It covers the layout of the three
 * page slides, which bitmap goes to which slide face, the touch states from IdlePaging through
 * HoldPaging, DragPaging, ReleasePaging and the paging states, the listener callbacks, and how
 * settings reach the slides and animations. Most tests start from showTwoPages, which leaves a
 * two-page view at page 1 of six with a step of 2, flick checking off and the recorder emptied.
 * After each completed turn, the test hands the loader's moved window back through setPageBitmaps
 * before the next gesture.
 */
package com.samsung.uieffect.pte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;


import com.samsung.uieffect.pte.PageBitmapLoadTester.PageLoadType;
import com.sec.android.sviengine.slide.SASlide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnitedPTEViewTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private UnitedPTEView mView;
	private PageBitmapLoadTesterForEBook mLoader;
	private Bitmap[] mPages = PTEHost.pages(6);
	private final PTEHost.Recorder mHeard = new PTEHost.Recorder();

	/** A two-page view over six pages, fed by an ebook window at page 1, as a caller sets it up. */
	private UnitedPTEView showTwoPages(UnitedPTEView view) {
		mView = PTEHost.showTwoPages(view, mPages, mHeard);
		mLoader = (PageBitmapLoadTesterForEBook) mView.mPageBitmapLoader;
		mView.setAnimationListener(mHeard);
		mView.setAnimationListenerWithInfo(mHeard);
		// With a flick time of 0, the near-side releases below return the page; a later test
		// raises the flick time to see a near-side release turn the page instead.
		mView.setFlickCheckTime(0);
		// Drops the callbacks from layout so each test sees only its own.
		mHeard.take();
		return mView;
	}

	private SASlide slide(int index) {
		return mView.mRenderer.mPages[index];
	}

	private String state() {
		return mView.getPTEState().toString();
	}

	@Test
	public void layoutPutsTwoPagesOnTheRightHalfAndRefreshesTheLoader() {
		showTwoPages(new UnitedPTEView(mContext));

		assertEquals(3, mView.mRootSlide.getSubSlideCount());
		// The root slide's native handle is the one registered as the global root.
		assertEquals(mView.mRootSlide.getNativeSlideHandle(), SASlide.sRootSlideHandle);
		// In two-page mode slide 0 is the left half, and slides 1 and 2 share the right half, 500
		// x 600 at x = 500, given as x, y, width and height.
		assertArrayEquals(new float[] { 0, 0, 500, 600 }, slide(0).mRegion, 0);
		assertArrayEquals(new float[] { 500, 0, 500, 600 }, slide(1).mRegion, 0);
		assertArrayEquals(new float[] { 500, 0, 500, 600 }, slide(2).mRegion, 0);
		// Layout refreshed the window, placing page 0 in slot 2.
		assertSame(mPages[0], mLoader.getBitmapList()[2]);
	}

	@Test
	public void onePageFillsTheViewAndASetRegionIsKept() {
		UnitedPTEView onePage = new UnitedPTEView(mContext);
		onePage.setPageType(PTERenderer.PageType.ONE_PAGE);
		onePage.setPageBitmapLoader(new PageBitmapLoadTester(mPages, PageLoadType.ONE_PAGE));
		PTEHost.show(onePage);
		assertArrayEquals(new float[] { 0, 0, 1000, 600 }, onePage.mRenderer.mPages[1].mRegion, 0);

		UnitedPTEView custom = new UnitedPTEView(mContext);
		// The region is given as an origin and a size, and setting the page type after layout
		// leaves it unchanged.
		custom.setPageRegion(new Point(100, 50), new Point(400, 500));
		custom.setPageBitmapLoader(new PageBitmapLoadTester(mPages, PageLoadType.TWO_PAGE));
		PTEHost.show(custom);
		custom.setPageType(PTERenderer.PageType.ONE_PAGE);
		assertArrayEquals(new float[] { 100, 50, 400, 500 }, custom.mRenderer.mPages[1].mRegion, 0);
	}

	@Test
	public void pagesGoToTheSlidesByPageTypeAndTurnDirection() {
		// Pages given only through the direct setters need no loader.
		mView = new UnitedPTEView(mContext);
		mView.setPageType(PTERenderer.PageType.TWO_PAGE);
		PTEHost.show(mView);
		Bitmap[] b = PTEHost.pages(6);
		Rect[] r = new Rect[6];
		for (int i = 0; i < 6; i++) {
			r[i] = new Rect(i, 0, 10 + i, 20);
		}

		// Forward two-page order: of six bitmaps, b[2] goes to slide 0, b[3] and b[4] to slide 1's
		// front and back, and b[5] to slide 2; b[0] and b[1] are unused.
		mView.setPageBitmapsDirect(b);
		assertEquals(Arrays.asList(b[2], b[3], b[4], b[5]),
				Arrays.asList(slide(0).mImage, slide(1).mImage, slide(1).mBackFaceImage, slide(2).mImage));
		assertFalse(slide(0).mHidden);

		mView.setPageTurnDirction(PTERenderer.PageTurnDirection.BACKWARD);
		// The backward direction uses the first four bitmaps instead, and the regions follow the
		// same slots.
		mView.setPageBitmapsDirect(b, r);
		assertEquals(Arrays.asList(b[0], b[1], b[2], b[3]),
				Arrays.asList(slide(0).mImage, slide(1).mImage, slide(1).mBackFaceImage, slide(2).mImage));
		// Texture regions turn a Rect into x, y, width and height: Rect(1, 0, 11, 20) becomes 1,
		// 0, 10, 20.
		assertArrayEquals(new float[] { 1, 0, 10, 20 }, slide(1).mTextureRegion, 0);
		assertArrayEquals(new float[] { 2, 0, 10, 20 }, slide(1).mBackFaceTextureRegion, 0);

		r[1] = new Rect(5, 5, 9, 9);
		// Regions can be replaced alone without resending bitmaps; Rect(5, 5, 9, 9) becomes 5, 5,
		// 4, 4.
		mView.setPageBitmapRegionsDirect(r);
		assertArrayEquals(new float[] { 5, 5, 4, 4 }, slide(1).mTextureRegion, 0);

		mView.setPageType(PTERenderer.PageType.ONE_PAGE);
		mView.setPageTurnDirction(PTERenderer.PageTurnDirection.FORWARD);
		// One-page forward hides slide 0, puts b[2] on both faces of slide 1 and b[3] on slide 2,
		// and does not flip the back face.
		mView.setPageBitmapsDirect(b);
		assertTrue(slide(0).mHidden);
		assertNull(slide(0).mImage);
		assertEquals(Arrays.asList(b[2], b[2], b[3]),
				Arrays.asList(slide(1).mImage, slide(1).mBackFaceImage, slide(2).mImage));
		assertFalse(slide(1).mBackFaceImageFlip);
	}

	@Test
	public void aTouchTowardAMissingPageStaysIdle() {
		showTwoPages(new UnitedPTEView(mContext));

		// Page 1 has no page before it.
		PTEHost.swipe(mView, 200, 700, 800);
		assertEquals("IdlePaging", state());
		// No hold animation was attached to page 1.
		assertNull(slide(1).mAnimation);

		// Three bitmaps in one-page mode: the neighbours sit at 0 and 2.
		mView.setPageType(PTERenderer.PageType.ONE_PAGE);
		mView.setPageBitmaps(new Bitmap[] { mPages[0], mPages[1], null });
		// A down on the right half looks for the next page in slot 2, which is null, so nothing
		// starts; a down on the left half finds slot 0.
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		assertEquals("IdlePaging", state());
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 200);
		assertEquals("HoldPaging", state());
	}

	@Test
	public void dragToTheFarSideTurnsThePageAndMovesTheLoader() {
		showTwoPages(new UnitedPTEView(mContext));

		// A down on the right half holds page 1 for a forward turn.
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		assertEquals("HoldPaging", state());
		// 350 ms lets the hold animation finish before the drag, which the callback order checked
		// below relies on.
		PTEHost.idle(350);
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 700);
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 300);
		assertEquals(0.7f, slide(1).mDeformRatio[0], 0.001f);
		// Releasing past the middle, at x = 300, starts a forward turn rather than a return.
		PTEHost.send(mView, MotionEvent.ACTION_UP, 300);
		assertEquals("ForwardPaging", state());
		PTEHost.idle(1000);

		List<String> heard = mHeard.take();
		assertTrue(heard.toString(), heard.containsAll(Arrays.asList("ended HOLDING_ANIM", "started DRAG_ANIM",
				"ended DRAG_ANIM", "ended PAGING_ANIM")));
		assertTrue(heard.indexOf("ended HOLDING_ANIM") < heard.indexOf("started DRAG_ANIM"));
		assertEquals("IdlePaging", state());
		// The finished turn stepped the window by 2, from page 1 to page 3, and left page 1 fully
		// turned at ratio 1.
		assertEquals(3, mLoader.getCurrentPage());
		assertEquals(1.0f, slide(1).mDeformRatio[0], 0);
	}

	@Test
	public void releaseOnTheNearSideReturnsThePage() {
		showTwoPages(new UnitedPTEView(mContext));

		// A swipe from 900 that stops at 800, on the near side, releases into a return animation.
		PTEHost.swipe(mView, 900, 800, 800);
		assertEquals("ReleasePaging", state());
		PTEHost.idle(300);

		assertTrue(mHeard.take().contains("ended RELEASE_ANIM"));
		assertEquals("IdlePaging", state());
		assertEquals(1, mLoader.getCurrentPage());
		float[] atRest = slide(1).mDeformRatio;
		assertEquals(0.0f, atRest[0], 0);
		// resetPage(true) is expected to leave the resting ratios unchanged.
		mView.mRenderer.resetPage(true);
		assertArrayEquals(atRest, slide(1).mDeformRatio, 0);
	}

	@Test
	public void tapFlingAndCodeTurnPagesWithoutADrag() {
		showTwoPages(new UnitedPTEView(mContext));

		// A tap during the hold completes the turn.
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		PTEHost.idle(50);
		PTEHost.send(mView, MotionEvent.ACTION_UP, 900);
		assertEquals("ForwardPaging", state());
		PTEHost.idle(1000);
		assertEquals(3, mLoader.getCurrentPage());

		mView.setPageBitmaps(mLoader.getBitmapList());
		// playPageTurnAnimation starts a backward turn straight away, and the window steps back to
		// page 1.
		mView.playPageTurnAnimation(PTERenderer.PageTurnDirection.BACKWARD);
		assertEquals("BackwardPaging", state());
		PTEHost.idle(1100);
		assertEquals(1, mLoader.getCurrentPage());

		mView.setPageBitmaps(mLoader.getBitmapList());
		// At page 1 no backward turn can start, so doPageTurnAnimation returns false, while
		// forward returns true.
		assertFalse(mView.doPageTurnAnimation(PTERenderer.PageTurnDirection.BACKWARD));
		assertTrue(mView.doPageTurnAnimation(PTERenderer.PageTurnDirection.FORWARD));
		PTEHost.idle(1000);
		assertEquals(3, mLoader.getCurrentPage());

		// A leftward fling from idle turns forward, even with touch interaction off.
		mView.setPageBitmaps(mLoader.getBitmapList());
		mView.setUseTouchInteraction(false);
		PTEHost.swipe(mView, 900, 700, 500);
		assertEquals("ForwardPaging", state());
		PTEHost.idle(1000);
		assertEquals(5, mLoader.getCurrentPage());
	}

	@Test
	public void mathBasedTypeFollowsTheFingerAndFlipsAtTheBoundary() {
		// With this rendering type the down sets the deform ratios at once instead of starting a
		// hold animation.
		UnitedPTEView view = new UnitedPTEView(mContext, UnitedPTEView.PageRenderingType.RENDER_SURC_NPTE_BOOK);
		showTwoPages(view);

		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		assertEquals("HoldPaging", state());
		assertNull(slide(1).mAnimation);
		assertArrayEquals(new float[] { 0.1f, 0.5f, 0.0f }, slide(1).mDeformRatio, 0.001f);
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 500);
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 0);
		assertEquals("DragPaging", state());
		assertArrayEquals(new float[] { 1.0f, 0.5f, 1.0f }, slide(1).mDeformRatio, 0.001f);
		// A further move at the boundary switches from dragging to a forward turn without any up.
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 0);
		assertEquals("ForwardPaging", state());
		PTEHost.idle(1000);
		assertEquals(3, mLoader.getCurrentPage());
	}

	@Test
	public void touchesWaitForAFrameAndATouchListenerCanConsumeThem() {
		UnitedPTEView view = new UnitedPTEView(mContext);
		mLoader = new PageBitmapLoadTesterForEBook(mPages, PageLoadType.TWO_PAGE);
		view.setPageType(PTERenderer.PageType.TWO_PAGE);
		view.setPageBitmapLoader(mLoader);
		mView = PTEHost.show(view);
		mView.setPageBitmaps(mLoader.getBitmapList());

		// Before any frame has been reported, the view ignores a down and stays idle.
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		assertEquals("IdlePaging", state());

		mView.setUpdateListener(mHeard);
		// A render request delivers one update to the listener and makes the view ready for
		// touches.
		mView.requestRender();
		PTEHost.idle(10);
		assertEquals(Arrays.asList("update"), mHeard.take());
		assertTrue(mView.getIsReadyToTouchEvent());

		final boolean[] consume = { true };
		mView.setTouchListener(new PTEView.TouchListener() {
			public boolean onTouchEvent(MotionEvent e) {
				return consume[0];
			}
		});
		// A consuming listener makes dispatch return false and leaves the view idle; once it
		// declines, the view takes the down.
		assertFalse(PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900));
		assertEquals("IdlePaging", state());
		consume[0] = false;
		assertTrue(PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900));
		assertEquals("HoldPaging", state());
	}

	@Test
	public void settingsReachTheSlidesAndTheAnimations() throws InterruptedException {
		showTwoPages(new UnitedPTEView(mContext));

		mView.setVisible(false);
		// Hiding the view hides the root slide.
		assertTrue(mView.mRootSlide.getHidden());
		assertFalse(mView.getVisible());
		mView.setOrthogonal(false);
		assertFalse(slide(1).mOrthogonal);
		mView.setBackFaceImageFlip(false);
		assertFalse(slide(1).mBackFaceImageFlip);
		mView.setPageTurnDirction(PTERenderer.PageTurnDirection.BACKWARD);
		// Turn direction maps to slide 1's deform direction: BACKWARD gives 2 and FORWARD gives 0.
		assertEquals(2, slide(1).mDeformDirection);
		mView.setPageTurnDirction(PTERenderer.PageTurnDirection.FORWARD);
		assertEquals(0, slide(1).mDeformDirection);

		// Two pages always show the back face; one page clears it as set.
		mView.setBackPageClear(true);
		mView.setPageBitmapsDirect(mLoader.getBitmapList());
		assertFalse(slide(1).mBackFaceImageClear);
		mView.setPageType(PTERenderer.PageType.ONE_PAGE);
		mView.setPageBitmapsDirect(mLoader.getBitmapList());
		assertTrue(slide(1).mBackFaceImageClear);
		mView.setPageType(PTERenderer.PageType.TWO_PAGE);

		mView.setHoldPaging(200);
		mView.setReleasePaging(250);
		mView.setPagingDuration(700);
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		// Each duration appears on the animation its phase attaches to page 1: the hold on the
		// down, the release on the up, and the turn on doPageTurnAnimation.
		assertEquals(200, slide(1).mAnimation.mDuration);
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 850);
		PTEHost.send(mView, MotionEvent.ACTION_UP, 800);
		assertEquals(250, slide(1).mAnimation.mDuration);
		// 250 ms lets the release finish before the code-driven turn starts.
		PTEHost.idle(250);
		mView.doPageTurnAnimation(PTERenderer.PageTurnDirection.FORWARD);
		assertEquals(700, slide(1).mAnimation.mDuration);
		PTEHost.idle(700);
		assertEquals(3, mLoader.getCurrentPage());

		// Within the flick time, a release on the near side still turns the page.
		mView.setPageBitmaps(mLoader.getBitmapList());
		mView.setFlickCheckTime(60000);
		PTEHost.send(mView, MotionEvent.ACTION_DOWN, 900);
		PTEHost.send(mView, MotionEvent.ACTION_MOVE, 850);
		// The sleep advances real time between the move and the up, not the looper clock.
		Thread.sleep(10);
		PTEHost.send(mView, MotionEvent.ACTION_UP, 800);
		assertEquals("ForwardPaging", state());

		// restore clears every image of the three slides; destroyView then removes the sub-slides
		// and clears the global root handle.
		mView.restore();
		for (int i = 0; i < 3; i++) {
			assertNull(slide(i).mImage);
			assertNull(slide(i).mBackFaceImage);
		}
		mView.destroyView();
		assertEquals(0, mView.mRootSlide.getSubSlideCount());
		assertEquals(0, SASlide.sRootSlideHandle);
	}
}
