package com.xyz.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.xyz.SdkCore;
import com.xyz.dialog.InstallPrompt;
import com.xyz.download.DownloadManager;
import com.xyz.download.TaskListener;
import com.xyz.install.NetworkCheckScheduler;
import com.xyz.install.PackageInstallReceiver;
import com.xyz.model.DownloadTask;
import com.xyz.task.TaskStatusListener;
import com.xyz.util.NetworkUtil;

import java.util.Iterator;

/**
 * Starts the downloads of apps: at once on wifi, otherwise when wifi comes.
 */
public class TaskLauncher {

	/**
	 * Registered at most once per process.
	 */
	private static BroadcastReceiver receiver;

	/**
	 * Loads the DownloadManager and registers, once, the receiver of package installs and
	 * connectivity changes.
	 */
	public static void start(Activity activity) {
		DownloadManager.getInstance(activity);
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					PackageInstallReceiver.onPackageAdded(context, intent);
				} else {
					// Anything else the receiver gets is a connectivity change.
					NetworkCheckScheduler.scheduleNetworkCheck(context, intent);
				}
			}
		};
		// The application context lets the receiver outlive this activity.
		Context app = activity.getApplicationContext();
		IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED carries a package: URI, so the filter needs this scheme to match.
		packages.addDataScheme("package");
		app.registerReceiver(receiver, packages);
		app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Keeps app in the store; off wifi it waits there for wifi. On wifi its download is found or
	 * made, and then the installer opens (file there), the download retries (failed) or starts.
	 */
	public static void launch(Context ctx, DownloadTask app, TaskListener listener) {
		// Saved first either way, so the app is kept even off wifi.
		SdkCore.store.saveTasks(new DownloadTask[] { app });
		// Only wifi starts a download. Any other network, or none, leaves the app saved.
		if (!"wifi".equals(NetworkUtil.getNetworkType(ctx))) {
			SdkCore.store.saveTask(app);
			return;
		}
		DownloadManager dm = DownloadManager.getInstance(ctx);
		com.xyz.download.DownloadTask task = null;
		// Stops at the first task with the same APK URL, so a URL has one download.
		for (Iterator it = dm.getTasks().iterator(); it.hasNext() && task == null;) {
			com.xyz.download.DownloadTask t = (com.xyz.download.DownloadTask) it.next();
			if (app.url.equals(t.getUrl())) {
				task = t;
			}
		}
		if (task == null) {
			// Made only when no existing task has this URL.
			task = new com.xyz.download.DownloadTask(app.url, DownloadFiles.getTaskFile(app), 1);
		}
		// Listeners are added on every launch, also to a task that was found.
		task.addListener(listener);
		task.addListener(new TaskStatusListener(app));
		// A finished file wins over any state, so a downloaded app goes straight to the installer.
		if (task.hasFile()) {
			ctx.startActivity(InstallPrompt.installIntent(task.getFile()));
		} else if (task.getState() == 5) {
			task.retry();
		} else {
			task.start();
		}
	}

	/**
	 * Retries every failed download.
	 */
	public static void launchPending(Context ctx) {
		// Only tasks in state 5 are touched. Others are left as they are.
		for (Iterator it = DownloadManager.getInstance(ctx).getTasks().iterator(); it.hasNext();) {
			com.xyz.download.DownloadTask t = (com.xyz.download.DownloadTask) it.next();
			if (t.getState() == 5) {
				t.retry();
			}
		}
	}
}
