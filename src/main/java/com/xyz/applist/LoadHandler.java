/*
 * Applies fetched pages on the page's handler thread, appending them, logging their ids and adding
 * them to ItemLoader, or else counting a failure.
 */
package com.xyz.applist;

import android.os.Handler;
import android.os.Message;

import com.xyz.ItemLoader;
import com.xyz.model.DownloadTask;

import java.util.Arrays;
import java.util.List;

class LoadHandler extends Handler{
	
	final AppListPage page;

	LoadHandler(AppListPage page){
		this.page = page;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 1:// load more
			DownloadTask[] tasks = (DownloadTask[]) msg.obj;
			if (tasks != null && tasks.length !=0) {
				
				List appInfoList = Arrays.asList(tasks);
					
				// The first page fetched from the 3D list is added to apps, and the screen
				// switches to the paged list built from them.
				if(page.listType == ListType.Type_3DListView){
					page.apps.addAll(appInfoList);
					page.showNormalList();
				}else{
					page.normalAdapter.addItems(appInfoList);
				}
				
				String ids = page.buildIdList(appInfoList);
				
				page.logEvent(ids);
				
				//Add to model
				ItemLoader.getInstance(page.activity).addItems(appInfoList);

			} else {
				page.failCount++;
				if(page.failCount >= 3){
					page.onLoadFailed();
				}
			}
			// Runs whether or not the page held items, so the footer is always hidden.
			if(page.loading){
				page.loading = false;
				page.hideLoadingFooter();
			}
			break;
		}
		
	}
	
}
