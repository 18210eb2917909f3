/*
 * Runs on the main handler after the scheduler's delay: reads the network type and hands it to
 * every NetworkListener. On wifi it launches each stored task that was waiting for wifi, using its
 * presenter as listener when PresenterFactory has an instance, then clears the waiting ids and
 * launches pending work.
 */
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
			NetworkListener listener = (NetworkListener) iterator.next();
			listener.onNetworkChanged(this.context, netType);
		}
		
		// Comparing from the literal keeps a null network type from throwing.
		if("wifi".equalsIgnoreCase(netType)) {
			// start the stored task ids that were waiting for wifi
			String waitingIds = SdkCore.store.getWaitingIds();
			if(!TextUtils.isEmpty(waitingIds)) {
				// Empty pieces are skipped, so "5,,9," yields ids 5 and 9; ids with no stored task
				// are ignored.
				for (String id : waitingIds.split(",")) {
					if (!TextUtils.isEmpty(id)) {
						int taskId = Integer.parseInt(id);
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
				SdkCore.store.clearWaiting();
			}
			
			TaskLauncher.launchPending(context);
		}
	}

}
