/*
 * Builds a padded button whose label follows whether the app's package is installed. A click
 * starts that package, or hands the app to TaskLauncher to download. The label is reread on
 * construction, on register, and whenever PackageInstallReceiver reports this app as installed
 * while the bar is registered.
 */
package com.xyz.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.xyz.helper.TaskLauncher;
import com.xyz.install.InstallListener;
import com.xyz.install.PackageInstallReceiver;
import com.xyz.model.DownloadTask;
import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;
import com.xyz.util.StringResources;

/**
 * Compact button with the app's state: open (206) when installed, else download (200).
 */
public class ActionBar implements InstallListener {

	private Activity activity;
	private DownloadTask app;
	private Button button;

	public ActionBar(Activity activity, DownloadTask app) {
		this.activity = activity;
		this.app = app;
		button = new Button(activity);
		int h = DisplayUtil.dip2px(activity, 10);
		int v = DisplayUtil.dip2px(activity, 5);
		button.setPadding(h, v, h, v);
		// Both minimum heights are zeroed, the TextView one and the View one, so the button is
		// only as tall as its text plus the 5 dp padding.
		button.setMinHeight(0);
		button.setMinimumHeight(0);
		button.setBackgroundDrawable(DrawableUtil.createStateList(
				DrawableUtil.getDrawable(activity, 11), DrawableUtil.getDrawable(activity, 10)));
		// -1 is 0xFFFFFFFF, opaque white.
		button.setTextColor(-1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onButtonClick();
			}
		});
		refresh();
	}

	public View getView() {
		return button;
	}

	private boolean isInstalled() {
		return DisplayUtil.isInstalled(activity, app.packageName);
	}

	private void refresh() {
		button.setText(StringResources.get(isInstalled() ? 206 : 200));
	}

	/**
	 * Opens the app when installed, else launches its download.
	 */
	private void onButtonClick() {
		if (isInstalled()) {
			DisplayUtil.startApp(activity, app.packageName);
		} else {
			TaskLauncher.launch(activity, app, null);
		}
	}

	public void register() {
		// Refreshing first picks up an install that happened while the bar was not listening.
		refresh();
		PackageInstallReceiver.addListener(this);
	}

	public void unregister() {
		PackageInstallReceiver.removeListener(this);
	}

	@Override
	public void onInstalled(Context context, DownloadTask t) {
		// Only reports for this bar's app change the label.
		if (t.equals(app)) {
			refresh();
		}
	}
}
