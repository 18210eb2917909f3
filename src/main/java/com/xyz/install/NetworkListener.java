package com.xyz.install;

import android.content.Context;

public interface NetworkListener {

	/**
	 * Called with the current network type, e.g. "wifi".
	 */
	void onNetworkChanged(Context context, String network);

}
