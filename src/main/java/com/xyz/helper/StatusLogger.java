package com.xyz.helper;

import com.xyz.SdkCore;
import com.xyz.model.Item;
import com.xyz.thread.Task;
import com.xyz.thread.TaskRunner;

/**
 * Sends events to the ad server off the main thread; an event that fails to send is kept in the
 * store for the next start.
 */
public class StatusLogger {

	public static void log(final Item item) {
		TaskRunner.execute(new Task() {
			@Override
			public void execute() {
				if (!SdkCore.helper.sendEvent(item)) {
					keep(item);
				}
			}
		});
	}

	/**
	 * Clears the kept events, then logs each of items (those that fail are kept again).
	 */
	public static void logAll(Item[] items) {
		synchronized (StatusLogger.class) {
			// Same lock as keep, so clearing never interleaves with an append.
			SdkCore.store.saveSummaries(new Item[0]);
		}
		// Each event is sent in its own task, and a failure goes back through keep.
		for (int i = 0; i < items.length; i++) {
			log(items[i]);
		}
	}

	private static synchronized void keep(Item item) {
		// Read, append and save under the class lock, so two failing sends don't drop one another.
		// A null list counts as none.
		Item[] kept = SdkCore.store.listSummaries();
		int n = kept == null ? 0 : kept.length;
		Item[] all = new Item[n + 1];
		if (n > 0) {
			System.arraycopy(kept, 0, all, 0, n);
		}
		all[n] = item;
		SdkCore.store.saveSummaries(all);
	}
}
