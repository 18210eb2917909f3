/*
 * Paged-list listener: when the adapter reports its last item shown, the page fetches the next
 * page.
 */
package com.xyz.applist;

import com.xyz.adapter.PageRequestListener;

class LoadMoreListener implements PageRequestListener {
	final AppListPage page;

	LoadMoreListener(AppListPage page){
		this.page = page;
	}
	
	@Override
	public void onLastItemShown(int index) {
		page.fetchMore();
	}
}
