package com.xyz.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter that may still get more rows; tells its LoadMoreListener whether load-more is on.
 */
public abstract class LoadMoreAdapter extends BaseAdapter {

	private LoadMoreListener listener;
	/**
	 * On until disableLoadMore. Nothing here turns it back on.
	 */
	private boolean loadMore = true;

	/**
	 * Keeps l (null allowed) and, while load-more is on, tells it so at once.
	 */
	public void setLoadMoreListener(LoadMoreListener l) {
		listener = l;
		if (loadMore && l != null) {
			l.onLoadMoreEnabled();
		}
	}

	/**
	 * Tells the listener on every call, even when load-more is already off.
	 */
	public void disableLoadMore() {
		loadMore = false;
		if (listener != null) {
			listener.onLoadMoreDisabled();
		}
	}

	protected boolean isLoadMoreEnabled() {
		return loadMore;
	}
}
