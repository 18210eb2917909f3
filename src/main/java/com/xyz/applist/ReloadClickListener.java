/*
 * Makes the error message clickable; a tap shows the spinner again and restarts the item loader.
 */
package com.xyz.applist;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final AppListPage page;

    ReloadClickListener(AppListPage page){
        this.page = page;
    }

	@Override
	public void onClick(View v) {
		page.retryLoad();
	}
}
