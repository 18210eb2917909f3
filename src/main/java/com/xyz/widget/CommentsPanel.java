/*
 * Builds a padded white card holding a square grid of every app ItemLoader holds except the one
 * this panel belongs to. The apps list is the single source for both the adapter and the click
 * listener, so a grid position names the same app in each. The grid changes only when refresh is
 * called; nothing here observes ItemLoader.
 */
package com.xyz.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xyz.ActivityDelegate;
import com.xyz.ItemLoader;
import com.xyz.applist.SquareGridView;
import com.xyz.helper.DownloadFiles;
import com.xyz.image.ImageLoader;
import com.xyz.image.ImageRequestType;
import com.xyz.model.DownloadTask;
import com.xyz.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * White card under the description: a 4-column grid of the other loaded apps (icon over name);
 * a tap opens that app's detail.
 */
public class CommentsPanel {

	private Activity activity;
	private DownloadTask app;
	private LinearLayout card;
	private List apps = new ArrayList();
	private BaseAdapter gridAdapter = new AppsAdapter();

	public CommentsPanel(Activity activity, DownloadTask app) {
		this.activity = activity;
		this.app = app;
		card = new LinearLayout(activity);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackgroundColor(-1);
		int pad = DisplayUtil.dip2px(activity, 5);
		card.setPadding(pad, pad, pad, pad);
		SquareGridView grid = new SquareGridView(activity);
		grid.setNumColumns(4);
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The position is used directly as an index into apps, which holds because
				// getCount reports that same list's size.
				ActivityDelegate.openDetail(CommentsPanel.this.activity, (DownloadTask) apps.get(position));
			}
		});
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		card.addView(grid, -1, -2);
		refresh();
	}

	public View getView() {
		return card;
	}

	/**
	 * Rebinds the grid to the apps ItemLoader holds now, all but this one.
	 */
	public void refresh() {
		apps.clear();
		apps.addAll(ItemLoader.getInstance(activity).getItems());
		// Removes the first entry equal to app; if ItemLoader does not hold it, the list stays
		// whole.
		apps.remove(app);
		gridAdapter.notifyDataSetChanged();
	}

	private class AppsAdapter extends BaseAdapter {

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
			// A recycled cell already has its children, so they are built only for a new one. The
			// order, image then name, is what getChildAt(0) and getChildAt(1) below rely on.
			LinearLayout cell = (LinearLayout) convertView;
			if (cell == null) {
				cell = new LinearLayout(activity);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER_HORIZONTAL);
				int size = DisplayUtil.dip2px(activity, 48);
				cell.addView(new ImageView(activity), size, size);
				TextView name = new TextView(activity);
				// 0xff333333 is opaque dark grey.
				name.setTextColor(0xff333333);
				name.setSingleLine(true);
				name.setGravity(Gravity.CENTER);
				cell.addView(name, -1, -2);
			}
			DownloadTask item = (DownloadTask) apps.get(position);
			// The icon is requested with both its URL and the local path DownloadFiles gives for
			// the app.
			ImageLoader.getInstance(activity).load((ImageView) cell.getChildAt(0), item.iconUrl,
					DownloadFiles.getIconPath(item), null, ImageRequestType.Type_icon);
			((TextView) cell.getChildAt(1)).setText(item.name);
			return cell;
		}
	}
}
