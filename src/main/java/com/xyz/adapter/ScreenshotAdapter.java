/*
 * Feeds a Gallery one image per screenshot URL of an app. The constructor splits the app's
 * ';'-joined screenshot string once, and each getView builds an ImageView that ImageLoader fills
 * from a per-app cache file, downloading the file first when it is missing.
 */
package com.xyz.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.xyz.helper.DownloadFiles;
import com.xyz.image.ImageLoader;
import com.xyz.image.ImageRequestType;
import com.xyz.model.DownloadTask;
import com.xyz.util.DisplayUtil;

/**
 * Gallery adapter: one full-size ImageView per screenshot of the app.
 */
public class ScreenshotAdapter extends BaseAdapter {

	private DownloadTask task;
	private Activity activity;
	private String[] urls;

	public ScreenshotAdapter(DownloadTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
		// urls is fixed here, so later changes to task.screenshots are not seen; getCount uses its
		// length.
		urls = DisplayUtil.splitValues(task.screenshots, ";");
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new view, and each new view registers its
		// own wanted URL with ImageLoader.
		ImageView iv = new ImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// -1 is MATCH_PARENT for both width and height, so each screenshot fills the gallery while
		// FIT_CENTER keeps its proportions.
		iv.setLayoutParams(new Gallery.LayoutParams(-1, -1));
		ImageLoader.getInstance(activity).load(iv, urls[position],
				DownloadFiles.getScreenshotFile(task.taskId, urls[position]), null,
				ImageRequestType.Type_capture);
		return iv;
	}
}
