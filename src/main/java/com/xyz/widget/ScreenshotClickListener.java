/*
 * Forwards the tapped view's index, kept in its tag, to the strip's listener.
 */
package com.xyz.widget;

import android.view.View;

class ScreenshotClickListener implements View.OnClickListener {
	final ScreenshotStrip strip;

	ScreenshotClickListener(ScreenshotStrip s) {
		strip = s;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		strip.listener.onScreenshotClick(position);

	}
}
