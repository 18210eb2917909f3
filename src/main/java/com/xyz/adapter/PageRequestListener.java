package com.xyz.adapter;

/**
 * Called from onScroll with the last row's index. The same index may come again.
 */
public interface PageRequestListener {

	/**
	 * The row at index, the last one, is shown.
	 */
	void onLastItemShown(int index);
}
