/*
 * Receives the zero-based index of the tapped screenshot.
 */
package com.xyz.widget;

public interface ScreenshotListener {
	void onScreenshotClick(int position);
}
