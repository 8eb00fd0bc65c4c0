/*
 * Supplies the page count and, for each page number, a bitmap, a region and a material for the
 * physics page-turn view.
 */
package com.samsung.uieffect.pte;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Handed in by PhysPTEView's caller. Pages are numbered from 0, and the view wraps a page number
 * outside 0..totalNumOfPages()-1 before it asks.
 */
public interface PhysPageLoader {
	public int totalNumOfPages();
	public Bitmap getPageBitmap(int lpn);
	public Rect getPageRegion(int lpn);
	public PhysPTEView.PageMaterial getPageMaterial(int lpn);
}
