package com.xyz.widget;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final DownloadProgressView view;

	ProgressHandler(DownloadProgressView v) {
		super();
		view = v;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 513:
			view.showInstalled();
			break;
		case 514:
			int pros = msg.arg1;
			view.setProgress(pros);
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
