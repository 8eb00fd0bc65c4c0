/*
 * Declares the page layout, paging axis and turn direction values that callers pass to the
 * page-turn views.
 */
package com.samsung.uieffect.pte;

/**
 * The caller-side settings of a page-turn view. The views map them onto UnitedPTERenderer's own
 * enums.
 */
public interface PTERenderer {
	public enum PageType {
		NONE,
		ONE_PAGE,
		TWO_PAGE
	}

	public enum PagingDirection {
		HORIZONTAL,
		VERTICAL
	}

	public enum PageTurnDirection {
		FORWARD,
		BACKWARD
	}
}
