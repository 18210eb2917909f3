/*
 * Builds the file paths under SdkCore.store's folders, so SdkCore.init must already have run.
 */
package com.xyz.helper;

import com.xyz.SdkCore;
import com.xyz.model.DownloadTask;

import java.io.File;

/**
 * Where an app's APK, icon and screenshots are kept.
 */
public class DownloadFiles {

	public static File getTaskFile(DownloadTask app) {
		return new File(SdkCore.store.getFilePath(), app.taskId + ".apk");
	}

	public static File getScreenshotFile(int taskId, String url) {
		// Hashing the URL keeps an app's screenshots apart; for example, hash 255 for task 7 gives
		// shot_7_ff.
		return new File(SdkCore.store.getTempPath(),
				"shot_" + taskId + "_" + Integer.toHexString(url.hashCode()));
	}

	public static File getIconPath(DownloadTask app) {
		return new File(SdkCore.store.getTempPath(), "icon_" + app.taskId);
	}
}
