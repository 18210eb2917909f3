/*
 * Fetches one more page of apps and hands it to the page's handler as message 1, or hands over
 * null when the response code is not 0.
 */
package com.xyz.applist;

import android.os.Message;
import android.util.Pair;

import com.xyz.SdkCore;
import com.xyz.model.AuthRequest;
import com.xyz.model.DownloadTask;
import com.xyz.model.ResultHeader;
import com.xyz.thread.Task;

class DataLoader implements Task {

	final AppListPage page;
	
	DataLoader(AppListPage page){
		this.page = page;
	}
	
	@Override
	public void execute() {

		AuthRequest params = new AuthRequest();

		// The offset is the number of items already in the active adapter, e.g. 20 shown items
		// request from offset 20.
		if(page.listType == ListType.Type_3DListView){
			params.offset = page.adapter3D.getCount();
		}else if(page.listType == ListType.Type_NormalListView){
			params.offset = page.normalAdapter.getCount();
		}

		Pair result = SdkCore.helper.requestApps(params);
		ResultHeader header = (ResultHeader) result.first;

		DownloadTask[] newApps = null;
		if (header.code == 0) {
			newApps = (DownloadTask[]) result.second;
		}

		Message msg = page.handler.obtainMessage(1);
		msg.obj = newApps;
		msg.sendToTarget();

	}

}
