package com.android.pba.view;

/**
 * Callbacks of SwipeListView; each does nothing until a screen overrides it.
 */
public class SwipeListenerBase {

	/**
	 * A row was tapped.
	 */
	public void setSelectedIndex(int position) {
	}

	/**
	 * Rows were dismissed; positions come highest first, so they can be removed in order.
	 */
	public void setItemOrder(int[] reverseSortedPositions) {
	}
}
