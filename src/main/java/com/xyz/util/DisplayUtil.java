package com.xyz.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Screen sizes, installed packages and small text helpers.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dip) {
		// Rounded to the nearest pixel: 5 dip at density 1.5 is 7.5, giving 8.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Whether the package is installed; false for null or an unknown package.
	 */
	public static boolean isInstalled(Context context, String pkg) {
		if (pkg == null) {
			return false;
		}
		try {
			// Flags 0: only whether the package exists is asked.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the package's launcher activity; does nothing for a package that has none.
	 */
	public static void startApp(Context context, String pkg) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch != null) {
			context.startActivity(launch);
		}
	}

	/**
	 * The text trimmed; "" for null.
	 */
	public static String formatText(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * Splits on the literal separator, dropping empty parts; an empty array for null or "".
	 */
	public static String[] splitValues(String s, String sep) {
		List parts = new ArrayList();
		if (s != null && s.length() > 0) {
			// Pattern.quote makes "." or "|" split literally; "a,,b" split on "," gives {"a",
			// "b"}.
			for (String part : s.split(Pattern.quote(sep))) {
				if (part.length() > 0) {
					parts.add(part);
				}
			}
		}
		return (String[]) parts.toArray(new String[0]);
	}

	/**
	 * A hidden string's bytes. Not decoded: a placeholder made from the length alone.
	 */
	public static String toText(byte[] b) {
		return "b" + b.length;
	}
}
