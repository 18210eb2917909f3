package com.xyz;

import java.util.ArrayList;

/**
 * Answers of ItemLoader, on the main thread.
 */
public interface LoadListener {

	/**
	 * items holds only the page just loaded.
	 */
	void onItemsLoaded(ArrayList items);

	/**
	 * Also called when the request failed.
	 */
	void onEmpty();

	void refreshAdapters();
}
