package com.xyz.widget;

/**
 * Called on every layout or scroll step while the last row is shown, not just once.
 */
public interface OnReachEndListener {

	/**
	 * The last row is shown.
	 */
	void onReachEnd();
}
