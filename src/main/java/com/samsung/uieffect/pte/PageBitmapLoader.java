/*
 * Declares the refresh, forward and backward moves of a page bitmap window, each answering with a
 * Boolean.
 */
package com.samsung.uieffect.pte;

/**
 * The window of page bitmaps that a UnitedPTEView moves: it is refreshed on each layout and moved
 * by one step after each finished forward or backward turn.
 */
public interface PageBitmapLoader {
	public Boolean updatePage();
	public Boolean toNextPage();
	public Boolean toPrevPage();
}
