package com.xyz.support;

import android.util.Log;

/**
 * Debug log under the tag "xyz".
 */
public class Logger {

	public static void log(String s) {
		// A null message is logged as the text "null".
		Log.d("xyz", String.valueOf(s));
	}
}
