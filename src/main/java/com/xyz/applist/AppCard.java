/*
 * Presents one downloadable app as a page built around a DetailView, logging a type-1 impression
 * with the app's id as soon as the card is created. onShow and onStart resume the view's updates,
 * while onHide and onStop pause them. Download status and progress callbacks post a
 * RefreshRunnable to a Handler bound to the looper of the thread that created the card, so the
 * refresh runs there rather than on the thread that reports the download. Two cards are equal when
 * their DownloadTask objects are equal.
 */
package com.xyz.applist;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.xyz.download.TaskListener;
import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.helper.StatusLogger;

public class AppCard extends BasePageView implements TaskListener {
	
	private DetailView cardView;
	private DownloadTask appInfo;
	/**
	 * One instance is reused for every post; running it calls onStart, which resumes the view's
	 * updates.
	 */
	private Runnable refresher = new RefreshRunnable(this);
	
	private Activity activity;
	private Handler handler = new Handler();

	public AppCard(Activity activity, DownloadTask appInfo) {
		this.activity = activity;
		this.appInfo = appInfo;
		
		cardView = new DetailView(activity,appInfo);
		cardView.setOnClickListener(new CardClickListener(this));
		
		logAppShown();

	}

	/*
	 * Logging
	 */
	
	private void logAppShown() {
		
		Item imp = new Item();
		imp.type = 1;
		imp.data = "" + appInfo.appId;
		StatusLogger.log(imp);
		
	}
	
	
	/*
	 * PageView方法，实现对变换的响应
	 */
	@Override
	public View getView() {
		return cardView;
	}

	@Override
	public boolean isReady() {
		// Readiness is whatever closeGalleryIfShown returns, and asking also closes a gallery that
		// is showing.
		return cardView.closeGalleryIfShown();
	}

	@Override
	public void onHide() {

		cardView.pauseUpdates();

	}

	@Override
	public void onStart() {
		cardView.resumeUpdates();
	}

	@Override
	public void onShow() {
		cardView.resumeUpdates();
	}

	@Override
	public void onStop() {

		cardView.pauseUpdates();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AppCard))
			return false;

		AppCard c = (AppCard) o;

		return appInfo.equals(c.appInfo);
	}

	@Override
	public int hashCode() {
		return appInfo.hashCode();
	}

	@Override
	public void onStatusChanged(com.xyz.download.DownloadTask task, int status) {
		handler.post(refresher);
		
	}

	@Override
	public void onProgress(com.xyz.download.DownloadTask task, long progress) {
		handler.post(refresher);
	}

}
