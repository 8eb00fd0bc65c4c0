/*
 * Checks what each UnitedPTEView subclass adds to the base. All six views build a root slide with
 * three page slides, with page 1 orthogonal. PTEViewForEBook lays out its own region, and
 * PTEViewForKobo takes exactly three bitmaps through the direct setter. PTEViewForSNote adds a
 * background slide and changes the deform type for a tap. PTEViewForReaderHubKR and
 * PTEViewForStoryAlbum make page 1 orthogonal again after an animation.
 */
package com.samsung.uieffect.pte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;

import com.samsung.uieffect.pte.PageBitmapLoadTester.PageLoadType;
import com.samsung.uieffect.pte.UnitedPTEView.PageRenderingType;
import com.samsung.uieffect.pte.ebook.PTEViewForEBook;
import com.samsung.uieffect.pte.kobo.PTEViewForKobo;
import com.samsung.uieffect.pte.kobo.PageBitmapLoadTesterForKobo;
import com.samsung.uieffect.pte.readershubkr.PTEViewForReaderHubKR;
import com.samsung.uieffect.pte.snote.PTEViewForSNote;
import com.samsung.uieffect.pte.storyalbum.PTEViewForStoryAlbum;
import com.sec.android.sviengine.slide.SASlide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubclassViewsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final Bitmap[] mPages = PTEHost.pages(6);

	private <T extends UnitedPTEView> T showTwoPages(T view) {
		return PTEHost.showTwoPages(view, mPages, new PTEHost.Recorder());
	}

	@Test
	public void everyViewBuildsItsRootSlideAndThreePageSlides() {
		UnitedPTEView[] views = { new UnitedPTEView(mContext), new PTEViewForEBook(mContext),
				new PTEViewForKobo(mContext), new PTEViewForReaderHubKR(mContext), new PTEViewForSNote(mContext),
				new PTEViewForStoryAlbum(mContext) };
		for (UnitedPTEView view : views) {
			// The page slides are the root's sub-slides, in the same order as mRenderer.mPages.
			assertEquals(3, view.mRootSlide.getSubSlideCount());
			for (int i = 0; i < 3; i++) {
				assertSame(view.mRenderer.mPages[i], view.mRootSlide.getSubSlide(i));
			}
			assertTrue(view.mRenderer.mPages[1].mOrthogonal);
		}
	}

	@Test
	public void ebookLaysOutItsOwnPageRegion() {
		PTEViewForEBook view = new PTEViewForEBook(mContext);
		// The region set before layout is expected to be replaced: after show, page 1 covers the
		// right half, 500 wide from x = 500.
		view.setPageRegion(new Point(100, 50), new Point(400, 500));
		showTwoPages(view);

		assertArrayEquals(new float[] { 500, 0, 500, 600 }, view.mRenderer.mPages[1].mRegion, 0);
	}

	@Test
	public void koboTakesExactlyThreeBitmapsOverTheWholeView() {
		PTEViewForKobo view = new PTEViewForKobo(mContext);
		PageBitmapLoadTesterForKobo loader = new PageBitmapLoadTesterForKobo(mPages, PageLoadType.ONE_PAGE);
		loader.setPageStep(1);
		view.setPageType(PTERenderer.PageType.ONE_PAGE);
		view.setPageBitmapLoader(loader);
		view.setUpdateListener(new PTEHost.Recorder());
		PTEHost.show(view);

		assertArrayEquals(new float[] { 0, 0, 1000, 600 }, view.mRenderer.mPages[1].mRegion, 0);
		// setPageBitmaps is expected to throw for this view when given six bitmaps, so the window
		// goes through setPageBitmapsDirect instead.
		assertThrows(RuntimeException.class, () -> view.setPageBitmaps(mPages));

		Bitmap[] window = loader.getBitmapList();
		view.setPageBitmapsDirect(window);
		// Window slots map to slides by index: b[0] in slot 1 goes to slide 1, and b[1] in slot 2
		// goes to slide 2.
		assertSame(mPages[0], view.mRenderer.mPages[1].mImage);
		assertSame(mPages[1], view.mRenderer.mPages[2].mImage);

		// The view keeps a copy, so the window moving doesn't change what it shows.
		PTEHost.send(view, MotionEvent.ACTION_DOWN, 900);
		PTEHost.send(view, MotionEvent.ACTION_UP, 900);
		PTEHost.idle(1000);
		// The array obtained before the tap still holds b[1] in slot 1.
		assertSame(mPages[1], window[1]);
		// Starting another turn leaves slide 1 showing b[0].
		view.doPageTurnAnimation(PTERenderer.PageTurnDirection.FORWARD);
		assertSame(mPages[0], view.mRenderer.mPages[1].mImage);
	}

	@Test
	public void snoteKeepsABackgroundAndSwitchesToHQForATapInTheHold() {
		PTEViewForSNote view = showTwoPages(new PTEViewForSNote(mContext, PageRenderingType.RENDER_SURC_NPTE_BOOK));
		Bitmap background = PTEHost.pages(1)[0];
		view.setBGImage(background);

		SASlide backgroundSlide = view.mRootSlide.getSubSlide(0);
		// The background slide is inserted first, making four sub-slides, and it covers the whole
		// 1000 x 600 view.
		assertEquals(4, view.mRootSlide.getSubSlideCount());
		assertSame(background, backgroundSlide.mImage);
		assertArrayEquals(new float[] { 0, 0, 1000, 600 }, backgroundSlide.mRegion, 0);

		SASlide flip = view.mRenderer.mPages[1];
		// Page 1 is expected at deform type 7 at rest, at 1 from a tap during the hold until the
		// turn ends, and then at 7 again.
		assertEquals(7, flip.mDeformType);
		PTEHost.send(view, MotionEvent.ACTION_DOWN, 900);
		PTEHost.send(view, MotionEvent.ACTION_UP, 900);
		assertEquals(1, flip.mDeformType);
		// The tap on the right half during the hold starts a forward turn.
		assertEquals("ForwardPaging", view.getPTEState().toString());
		PTEHost.idle(1000);
		assertEquals(7, flip.mDeformType);
	}

	@Test
	public void readersHubAndStoryAlbumTurnOrthogonalAfterAnAnimation() {
		UnitedPTEView[] views = { new PTEViewForReaderHubKR(mContext), new PTEViewForStoryAlbum(mContext) };
		for (UnitedPTEView view : views) {
			showTwoPages(view);
			// Orthogonal is switched off first so the test can see the animation's end restore it.
			view.setOrthogonal(false);
			view.doPageTurnAnimation(PTERenderer.PageTurnDirection.FORWARD);
			// Still off when the turn starts; after a second of looper time it is on again.
			assertFalse(view.mRenderer.mPages[1].mOrthogonal);
			PTEHost.idle(1000);
			assertTrue(view.mRenderer.mPages[1].mOrthogonal);
		}
	}
}
