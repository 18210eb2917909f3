/*
 * Sends taps on the title bar's back button to the hosting activity's back handling.
 */
package com.xyz.applist;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final AppListPage page;

    BackClickListener(AppListPage page){
        this.page = page;
    }

	@Override
	public void onClick(View v) {
		page.activity.onBackPressed();

	}
}
