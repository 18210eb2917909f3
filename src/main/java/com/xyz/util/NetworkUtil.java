package com.xyz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network.
 */
public class NetworkUtil {

	/**
	 * "wifi", "mobile" for any other connected network, or "" when none is connected.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected also gives "".
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any other connected type, ethernet included, reports "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
