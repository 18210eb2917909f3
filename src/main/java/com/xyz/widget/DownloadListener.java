/*
 * Turns download callbacks into messages on the view's handler, which ProgressHandler maps to
 * label updates.
 */
package com.xyz.widget;

import android.os.Message;

import com.xyz.download.DownloadTask;
import com.xyz.download.TaskListener;

class DownloadListener implements TaskListener {
	final DownloadProgressView view;

	DownloadListener(DownloadProgressView v) {
		view = v;
	}

	@Override
	public void onStatusChanged(DownloadTask task, int state) {
		// 4 → 513 downloaded, 3 or 5 → 515 failed, 1 → 516 pending; other states send nothing.
		if (state == 4) {
			view.handler.sendEmptyMessage(513);
		} else if (state == 5
				|| state == 3) {
			view.handler.sendEmptyMessage(515);
		} else if (state == 1) {
			view.handler.sendEmptyMessage(516);
		}
	}

	@Override
	public void onProgress(DownloadTask task, long downloadedSize) {
		Message msg = view.handler.obtainMessage(514);
		long downloaded = task.getDownloadedBytes();
		long total = task.fetchTotalBytes();
		// Uses the task's byte counts, not the callback argument: 250 of 1000 gives 25.
		int percent = (int) (downloaded * 100 / total);
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 99;
		}
		msg.arg1 = percent;
		view.handler.sendMessage(msg);
	}

}
