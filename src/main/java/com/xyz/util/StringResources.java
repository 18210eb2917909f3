package com.xyz.util;

/**
 * The library's hidden strings. They are not decoded: each id gives a placeholder made from the
 * id alone.
 */
public class StringResources {

	public static String get(int id) {
		// The same id always gives the same text: 206 gives "s206".
		return "s" + id;
	}
}
