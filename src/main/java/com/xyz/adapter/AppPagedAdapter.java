package com.xyz.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.xyz.model.DownloadTask;
import com.xyz.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the paged list: DownloadBar rows; asks its PageRequestListener for the next page
 * when the last row shows.
 */
public class AppPagedAdapter extends LoadMoreAdapter implements AbsListView.OnScrollListener {

	private Activity activity;
	private List items = new ArrayList();
	/**
	 * Needed before the first scroll with load-more on, since onScroll calls it without a null
	 * check.
	 */
	private PageRequestListener pageListener;
	/** The last index already asked for, -1 before the first ask. */
	private int requestedIndex = -1;
	/** Whether the last row was in view at the previous scroll. */
	private boolean lastShown;

	public AppPagedAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setListView(LoadMoreListView listView) {
		listView.setOnScrollListener(this);
	}

	public void setPageListener(PageRequestListener l) {
		pageListener = l;
	}

	public void addItems(List list) {
		items.addAll(list);
		// Refreshing the list can bring on a scroll, and with it the next ask.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return AppListAdapter.bindRow(activity, (DownloadTask) getItem(position), convertView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Asks once per new last row, and once more each time a scroll brings the last row back into
	 * view. totalItemCount counts the footer too, so the last row is taken from getCount().
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastIndex = getCount() - 1;
		// E.g. 20 rows, first visible 15, 6 visible: 21 > 19, so the last row counts as shown.
		boolean shown = lastIndex >= 0 && firstVisibleItem + visibleItemCount > lastIndex;
		// The same last index is asked again only after it left view and came back. A new last row
		// after addItems asks at once.
		if (shown && isLoadMoreEnabled() && (!lastShown || lastIndex != requestedIndex)) {
			requestedIndex = lastIndex;
			pageListener.onLastItemShown(lastIndex);
		}
		lastShown = shown;
	}
}
