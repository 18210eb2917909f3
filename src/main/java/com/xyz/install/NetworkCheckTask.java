package com.xyz.install;

import android.content.Context;
import android.text.TextUtils;

import com.xyz.SdkCore;
import com.xyz.applist.PresenterFactory;
import com.xyz.download.TaskListener;
import com.xyz.helper.TaskLauncher;
import com.xyz.model.DownloadTask;
import com.xyz.util.NetworkUtil;

import java.util.Iterator;

final class NetworkCheckTask implements Runnable {
	final Context context;

	NetworkCheckTask(Context c) {
		context = c;
	}

	@Override
	public void run() {
		String netType = NetworkUtil.getNetworkType(context);

		for (Iterator iterator = NetworkCheckScheduler.listeners.iterator(); iterator.hasNext();) {
			NetworkListener tl = (NetworkListener) iterator.next();
			tl.onNetworkChanged(this.context, netType);
		}
		
		if("wifi".equalsIgnoreCase(netType)) {
			// start the stored task ids that were waiting for wifi
			String tags = SdkCore.store.getTag();
			if(!TextUtils.isEmpty(tags)) {
				for (String tagStr : tags.split(",")) {
					if (!TextUtils.isEmpty(tagStr)) {
						int taskId = Integer.valueOf(tagStr);
						DownloadTask task = SdkCore.store.findTask(taskId);
						if (task != null) {
							TaskListener listener = null;
							if(PresenterFactory.instance != null) {
								listener = (TaskListener) PresenterFactory.instance.findPresenter(task);
							}
							TaskLauncher.launch(context, task, listener);
						}
					}
				}
				SdkCore.store.clearAll();
			}
			
			TaskLauncher.launchPending(context);
		}
	}

}
