package com.xyz;

import android.app.Activity;
import android.os.Bundle;

import com.xyz.applist.AppListPage;
import com.xyz.applist.PageStack;
import com.xyz.applist.PresenterFactory;
import com.xyz.model.DownloadTask;

/**
 * The app wall's activity: a PageStack that starts on the app list.
 */
public class ActivityDelegate extends Activity {

	/**
	 * Static so openDetail can reach it. onCreate sets it, so openDetail must not run before the
	 * activity is created.
	 */
	static PageStack stack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes first so SdkCore's fields are set before any page is built.
		SdkCore.init(this);
		stack = new PageStack(this);
		stack.pushPage(new AppListPage(this));
		setContentView(stack.getView());
	}

	@Override
	public void onBackPressed() {
		// When the stack does not take the back press, the activity's own handling runs.
		if (!stack.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Pushes the detail page of app.
	 */
	public static void openDetail(Activity activity, DownloadTask app) {
		stack.pushPage(PresenterFactory.getInstance(activity, stack).getPresenter(app));
	}
}
