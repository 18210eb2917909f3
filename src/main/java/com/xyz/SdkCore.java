/*
 * Reads the app's manifest meta-data in init and fills the static fields the rest of the library
 * reads: the keys, the ad server client, the main-thread handler, the key-value store and the task
 * store with its APK and image folders. Until init has run, every field here is null.
 */
package com.xyz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xyz.net.AdServerClient;
import com.xyz.provider.TaskStore;
import com.xyz.provider.TaskStoreProvider;
import com.xyz.storage.FileKeyValueStore;

import java.io.File;

/**
 * What the library shares: keys and server from the manifest's meta-data, the store, the server
 * client and the main thread's handler.
 */
public class SdkCore {

	public static String appKey;
	public static String secondaryKey;
	public static TaskStore store;
	public static AdServerClient helper;
	public static Handler mainHandler;
	public static FileKeyValueStore prefs;

	public static void init(Context context) {
		Bundle meta;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package name is expected to exist, so the checked exception is
			// rethrown unchecked instead of being handled.
			throw new IllegalStateException(e);
		}
		appKey = meta.getString("com.xyz.APP_KEY");
		secondaryKey = meta.getString("com.xyz.SECONDARY_KEY");
		// appKey is assigned just above, so the client gets the key read from the manifest.
		helper = new AdServerClient(meta.getString("com.xyz.SERVER_URL"), appKey);
		mainHandler = new Handler(Looper.getMainLooper());
		prefs = new FileKeyValueStore(context);
		store = TaskStoreProvider.getInstance(context).getStore();
		// DownloadFiles builds APK paths under this files-dir folder, and icon and screenshot
		// paths under the cache-dir folder below.
		store.setFilePath(new File(context.getFilesDir(), "apk").getPath());
		store.setTempPath(new File(context.getCacheDir(), "img").getPath());
	}
}
