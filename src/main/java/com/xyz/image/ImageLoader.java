package com.xyz.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.xyz.SdkCore;
import com.xyz.thread.Task;
import com.xyz.thread.TaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sets images on views from a cache file, downloading the file first when it is missing. A view
 * gets the image only while it still wants that URL.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/** ImageView to the URL it wants. */
	private final Map wanted = new WeakHashMap();

	public static synchronized ImageLoader getInstance(Context c) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Shows the cached file at once if it exists; otherwise downloads url to it off the main
	 * thread and then shows it.
	 */
	public void load(final ImageView v, final String url, final File cache, Object unused,
			ImageRequestType type) {
		// A null URL changes nothing: the view keeps its image and the URL it wanted before.
		if (url == null) {
			return;
		}
		synchronized (wanted) {
			// Recorded before the cache check, so a download still under way for the view's
			// previous URL no longer sets it.
			wanted.put(v, url);
		}
		// A cached file is decoded on the calling thread.
		if (cache.exists()) {
			v.setImageBitmap(BitmapFactory.decodeFile(cache.getPath()));
			return;
		}
		TaskRunner.execute(new Task() {
			@Override
			public void execute() {
				// A failed download shows nothing and leaves no file, so a later load tries again.
				if (!download(url, cache)) {
					return;
				}
				// Decoded off the main thread. Only the set runs on it.
				final Bitmap bitmap = BitmapFactory.decodeFile(cache.getPath());
				SdkCore.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skipped when the view was bound to another URL since, or cancel dropped
						// it.
						if (url.equals(wantedUrl(v))) {
							v.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Forgets the views that want url, so a download under way no longer reaches them.
	 */
	public void cancel(String url, ImageRequestType type) {
		synchronized (wanted) {
			for (Iterator it = wanted.values().iterator(); it.hasNext();) {
				// Removing through the values iterator removes the whole entry. type is not read.
				if (it.next().equals(url)) {
					it.remove();
				}
			}
		}
	}

	private String wantedUrl(ImageView v) {
		synchronized (wanted) {
			return (String) wanted.get(v);
		}
	}

	/**
	 * Writes the body of url to a part file beside cache, renamed to cache when complete.
	 */
	private static boolean download(String url, File cache) {
		cache.getParentFile().mkdirs();
		// E.g. icon_42 is written as icon_42.part, so cache.exists() is true only for a complete
		// file.
		File part = new File(cache.getPath() + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			// Renamed only after the whole body was written.
			return part.renameTo(cache);
		} catch (IOException e) {
			// Dropped so the next attempt starts from an empty file.
			part.delete();
			return false;
		}
	}
}
