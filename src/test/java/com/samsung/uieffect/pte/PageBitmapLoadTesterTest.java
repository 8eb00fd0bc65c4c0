/*
 * Checks the sliding bitmap windows that feed the page-turn views: the base tester with three or
 * six slots, PageBitmapLoadTesterForEBook with a current page, and the three-slot
 * PageBitmapLoadTesterForKobo. Each test moves a window and compares its slots by identity against
 * the five bitmaps b[0] to b[4]. The last test puts a window behind a view and shows that a turn
 * moves the window, while the caller must hand its new slots back to the view.
 */
package com.samsung.uieffect.pte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.samsung.uieffect.pte.PageBitmapLoadTester.PageLoadType;
import com.samsung.uieffect.pte.kobo.PageBitmapLoadTesterForKobo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageBitmapLoadTesterTest {
	private final Bitmap[] b = PTEHost.pages(5);

	@Test
	public void baseWindowMovesByItsStepWithinTheBook() {
		PageBitmapLoadTester one = new PageBitmapLoadTester(b, PageLoadType.ONE_PAGE);
		one.setPageStep(1);
		one.updatePage();
		// After updatePage at the start, only the last of the three slots is filled, with b[0].
		assertArrayEquals(new Bitmap[] { null, null, b[0] }, one.getBitmapList());
		assertFalse(one.toPrevPage());
		// For five pages, the test expects jumpPage to refuse 0 and 6 and to accept 5.
		assertFalse(one.jumpPage(0));
		assertTrue(one.toNextPage());
		assertArrayEquals(new Bitmap[] { null, b[0], b[1] }, one.getBitmapList());
		assertFalse(one.jumpPage(6));
		assertTrue(one.jumpPage(5));
		assertArrayEquals(new Bitmap[] { b[2], b[3], b[4] }, one.getBitmapList());
		assertFalse(one.toNextPage());

		PageBitmapLoadTester two = new PageBitmapLoadTester(b, PageLoadType.TWO_PAGE);
		two.setPageStep(2);
		// A step that would leave the book is refused.
		assertTrue(two.jumpPage(4));
		assertFalse(two.toNextPage());
		assertTrue(two.jumpPage(2));
		assertFalse(two.toPrevPage());
		// With step 2, a jump to 3 fills five of the six slots with b[0] to b[4] and leaves the
		// last one empty.
		assertTrue(two.jumpPage(3));
		assertArrayEquals(new Bitmap[] { b[0], b[1], b[2], b[3], b[4], null }, two.getBitmapList());
		// After the step drops to 1, updatePage shifts the six slots two places to the right of
		// the step-2 layout.
		two.setPageStep(1);
		two.updatePage();
		assertArrayEquals(new Bitmap[] { null, null, b[0], b[1], b[2], b[3] }, two.getBitmapList());
	}

	@Test
	public void ebookWindowHoldsSixSlotsAndClampsTheCurrentPage() {
		PageBitmapLoadTesterForEBook ebook = new PageBitmapLoadTesterForEBook(b, PageLoadType.ONE_PAGE, 2);
		ebook.setPageStepForPTETest(2);
		// The constructor's third argument sets the current page, here 2.
		assertEquals(2, ebook.getCurrentPage());
		ebook.updatePage();
		assertArrayEquals(new Bitmap[] { null, b[0], b[1], b[2], b[3], b[4] }, ebook.getBitmapList());
		// Two forward steps of 2 from page 2 would reach 6; the test expects the page clamped to
		// 5, with the second step still reported as a move.
		ebook.toNextPage();
		assertTrue(ebook.toNextPage());
		assertEquals(5, ebook.getCurrentPage());
		assertArrayEquals(new Bitmap[] { b[2], b[3], b[4], null, null, null }, ebook.getBitmapList());
		// Three backward steps of 2 from 5 end clamped at 1, and the last one still returns true.
		ebook.toPrevPage();
		ebook.toPrevPage();
		assertTrue(ebook.toPrevPage());
		assertEquals(1, ebook.getCurrentPage());

		// A start page of 6 lies past the five-page book, and refreshing such a window is expected
		// to throw.
		PageBitmapLoadTesterForEBook pastTheEnd = new PageBitmapLoadTesterForEBook(b, PageLoadType.TWO_PAGE, 6);
		assertThrows(RuntimeException.class, () -> pastTheEnd.updatePage());
	}

	@Test
	public void koboWindowHoldsPreviousCurrentAndNext() {
		PageBitmapLoadTesterForKobo kobo = new PageBitmapLoadTesterForKobo(b, PageLoadType.TWO_PAGE);
		kobo.setPageStep(1);
		kobo.updatePage();
		assertArrayEquals(new Bitmap[] { null, b[0], b[1] }, kobo.getBitmapList());
		// All six forward steps of 1 report true even though only five pages exist; the window
		// then ends with an empty last slot.
		for (int i = 0; i < 6; i++) {
			assertTrue(kobo.toNextPage());
		}
		assertArrayEquals(new Bitmap[] { b[3], b[4], null }, kobo.getBitmapList());
		// One step back restores a full window of b[2] to b[4].
		kobo.toPrevPage();
		assertArrayEquals(new Bitmap[] { b[2], b[3], b[4] }, kobo.getBitmapList());
	}

	@Test
	public void aWindowSetAsTheLoaderMovesWithEachTurnAndTheViewShowsIt() {
		UnitedPTEView view = PTEHost.showTwoPages(new UnitedPTEView(RuntimeEnvironment.getApplication()), b,
				new PTEHost.Recorder());
		// The window is read back from the view so the test can watch the view move it.
		PageBitmapLoadTesterForEBook window = (PageBitmapLoadTesterForEBook) view.mPageBitmapLoader;

		view.doPageTurnAnimation(PTERenderer.PageTurnDirection.FORWARD);
		PTEHost.idle(1000);
		// The forward turn moves the window from page 1 to page 3, one two-page step.
		assertEquals(3, window.getCurrentPage());

		// The caller hands the moved window on; a backward turn now starts from pages 1 to 4.
		view.setPageBitmaps(window.getBitmapList());
		// A down on the left half starts a backward hold, and its slides are expected to come from
		// the window handed back: b[0], b[1] and b[3].
		PTEHost.send(view, MotionEvent.ACTION_DOWN, 200);
		assertEquals("HoldPaging", view.getPTEState().toString());
		assertSame(b[0], view.mRenderer.mPages[0].mImage);
		assertSame(b[1], view.mRenderer.mPages[1].mImage);
		assertSame(b[3], view.mRenderer.mPages[2].mImage);
	}
}
