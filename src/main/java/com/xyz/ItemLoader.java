package com.xyz;

import android.content.Context;
import android.util.Pair;

import com.xyz.model.AuthRequest;
import com.xyz.model.DownloadTask;
import com.xyz.model.ResultHeader;
import com.xyz.thread.Task;
import com.xyz.thread.TaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the first page of apps and keeps every app loaded so far for the next open.
 */
public class ItemLoader {

	/**
	 * Made lazily under the class lock. The context argument is not used.
	 */
	private static ItemLoader instance;

	/**
	 * Only grows: load and addItems append, and nothing here removes.
	 */
	private ArrayList items = new ArrayList();

	private LoadListener listener;

	/** Whether a load is under way; a second one is not started meanwhile. */
	private boolean loading;

	public static synchronized ItemLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ItemLoader();
		}
		return instance;
	}

	public void setListener(LoadListener l) {
		listener = l;
	}

	public ArrayList getItems() {
		return items;
	}

	/**
	 * Asks for offset 0 off the main thread; answers on it with onItemsLoaded, or onEmpty when the
	 * request failed or brought no apps. The answer goes to the listener set when it comes.
	 */
	public void load() {
		// Set here and cleared only in the posted answer on the main thread, so calls made
		// meanwhile do nothing.
		if (loading) {
			return;
		}
		loading = true;
		TaskRunner.execute(new Task() {
			@Override
			public void execute() {
				AuthRequest request = new AuthRequest();
				request.offset = 0;
				Pair result = SdkCore.helper.requestApps(request);
				// A non-zero code counts as no apps, the same as an empty page. Code 0 with no
				// "apps" list also gives null.
				final DownloadTask[] apps = ((ResultHeader) result.first).code == 0
						? (DownloadTask[]) result.second : null;
				SdkCore.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						if (apps == null || apps.length == 0) {
							listener.onEmpty();
						} else {
							// A copy, so the listener gets only this page while items keeps every
							// page.
							ArrayList loaded = new ArrayList(Arrays.asList(apps));
							items.addAll(loaded);
							listener.onItemsLoaded(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Appends a further page and lets the listener refresh its lists.
	 */
	public void addItems(List more) {
		items.addAll(more);
		listener.refreshAdapters();
	}
}
