package com.xyz.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xyz.applist.DownloadBar;
import com.xyz.helper.DownloadFiles;
import com.xyz.helper.TaskLauncher;
import com.xyz.image.ImageLoader;
import com.xyz.image.ImageRequestType;
import com.xyz.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the 3D list: one DownloadBar row per app (model.DownloadTask).
 */
public class AppListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Append only. addApps does not call notifyDataSetChanged, so the caller must.
	 */
	private List apps = new ArrayList();

	public AppListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addApps(List list) {
		apps.addAll(list);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are bound the same way as in AppPagedAdapter, through bindRow.
		return bindRow(activity, (DownloadTask) getItem(position), convertView);
	}

	/**
	 * Fills a DownloadBar (convertView, or a new one) with the app: icon, name, author, size. The
	 * download button is not focusable, so row clicks still reach the list.
	 */
	static View bindRow(final Activity activity, final DownloadTask app, View convertView) {
		// convertView must be a DownloadBar, as made by this method.
		DownloadBar row = convertView == null ? new DownloadBar(activity) : (DownloadBar) convertView;
		// load records the URL the view wants, so a recycled row drops the previous app's pending
		// icon.
		ImageLoader.getInstance(activity).load(row.thumbnailView, app.iconUrl,
				DownloadFiles.getIconPath(app), null, ImageRequestType.Type_icon);
		row.setTitle(app.name);
		row.setSubtitle(app.author);
		// size is in KB, e.g. 2048 shows "2048K".
		row.infoView.setText(app.size + "K");
		// A focusable child would take row clicks away from the list.
		row.downloadButton.setFocusable(false);
		// A new listener on every bind, so a recycled row launches the app it shows now.
		row.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskLauncher.launch(activity, app, null);
			}
		});
		return row;
	}
}
