package com.xyz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The library's art, loaded by id from com/xyz/util/art/ID.png on the class path, and drawable
 * helpers.
 */
public class DrawableUtil {

	public static Bitmap getBitmap(Context context, int id) {
		// The leading slash makes the path absolute on the class path. Only closing the stream can
		// throw IOException here, and then null is returned.
		try (InputStream in = DrawableUtil.class.getResourceAsStream("/com/xyz/util/art/" + id + ".png")) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static Drawable getDrawable(Context context, int id) {
		return new BitmapDrawable(context.getResources(), getBitmap(context, id));
	}

	/**
	 * The pressed drawable for the pressed state and the normal one otherwise; a null one is left
	 * out.
	 */
	public static StateListDrawable createStateList(Drawable pressed, Drawable normal) {
		StateListDrawable d = new StateListDrawable();
		if (pressed != null) {
			// A StateListDrawable uses the first state set that matches, so the pressed entry has
			// to come before the catch-all one.
			d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (normal != null) {
			// An empty state set matches every state.
			d.addState(new int[0], normal);
		}
		return d;
	}

	/**
	 * b drawn over a.
	 */
	public static Drawable combine(Drawable a, Drawable b) {
		return new LayerDrawable(new Drawable[] { a, b });
	}
}
