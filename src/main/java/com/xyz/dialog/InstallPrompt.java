/*
 * Shows a dialog titled with the app's name. OK hands the app's downloaded APK, located by
 * DownloadFiles.getTaskFile, to the package installer; Cancel only closes it. installIntent is
 * static, so TaskLauncher builds the same intent without a dialog.
 */
package com.xyz.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.xyz.helper.DownloadFiles;
import com.xyz.model.DownloadTask;

import java.io.File;

/**
 * Asks whether to install an app whose APK is already downloaded.
 */
public class InstallPrompt {

	private Activity activity;
	private DownloadTask app;

	public InstallPrompt(Activity activity, DownloadTask app) {
		this.activity = activity;
		this.app = app;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle(app.name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is looked up when OK is clicked, under SdkCore's store path.
						activity.startActivity(installIntent(DownloadFiles.getTaskFile(app)));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * The package installer's intent for apk.
	 */
	public static Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type is what routes this VIEW intent to the package installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is required when the intent is started from a non-Activity Context, as
		// TaskLauncher may do.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
