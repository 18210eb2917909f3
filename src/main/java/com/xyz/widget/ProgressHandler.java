/*
 * Applies DownloadListener's codes on the handler's thread: 513 downloaded, 514 progress from
 * arg1, 515 failed, 516 pending; other codes are ignored.
 */
package com.xyz.widget;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final DownloadProgressView view;

	ProgressHandler(DownloadProgressView v) {
		view = v;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 513:
			view.showDownloaded();
			break;
		case 514:
			view.setProgress(msg.arg1);
			break;
		case 515:
			view.showFailed();
			break;
		case 516:
			view.showPending();
			break;
		}
	}

}
