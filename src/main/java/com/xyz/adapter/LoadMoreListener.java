package com.xyz.adapter;

/**
 * Told by a LoadMoreAdapter whether more rows may still come.
 */
public interface LoadMoreListener {

	/**
	 * Also called at once when set on an adapter whose load-more is on.
	 */
	void onLoadMoreEnabled();

	void onLoadMoreDisabled();
}
