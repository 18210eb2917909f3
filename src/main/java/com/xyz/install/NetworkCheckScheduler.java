/*
 * Posts a delayed network check to the main handler and keeps the duplicate-free NetworkListener
 * list that NetworkCheckTask notifies.
 */
package com.xyz.install;

import android.content.Context;
import android.content.Intent;

import com.xyz.SdkCore;

import java.util.ArrayList;
import java.util.List;

public class NetworkCheckScheduler {
	static List listeners = new ArrayList();

	public static void scheduleNetworkCheck(Context context, Intent intent) {
		// Fixed 10-second delay; each call posts a separate check, so repeated calls run repeated
		// checks.
		SdkCore.mainHandler.postDelayed(new NetworkCheckTask(context), 10000);
	}

	public static void addListener(NetworkListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public static void removeListener(NetworkListener l) {
		listeners.remove(l);
	}

}
