/*
 * Button click for DownloadProgressView: opens the app when its package is installed, otherwise
 * launches the view's task with the view's status listener for updates.
 */
package com.xyz.widget;

import android.view.View;

import com.xyz.helper.TaskLauncher;
import com.xyz.util.DisplayUtil;

class ButtonClickListener implements View.OnClickListener {
	final DownloadProgressView owner;

	ButtonClickListener(DownloadProgressView p) {
		owner = p;
	}

	@Override
	public void onClick(View v) {
		if (DisplayUtil.isInstalled(owner.context,
				owner.task.packageName)) {
			DisplayUtil.startApp(owner.context, owner.task.packageName);
			return;
		}
		TaskLauncher.launch(owner.context, owner.task,
				owner.statusListener);
	}
}
