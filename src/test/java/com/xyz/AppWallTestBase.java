/*
 * Base for Robolectric tests. Before each test it uses reflection to null the library's static
 * singletons and empty the two static listener lists, so no state carries over between tests. It
 * then starts an AdServer, points SERVER_URL in the app's meta-data at it, and reports a connected
 * wifi network; after each test the server is stopped.
 */
package com.xyz;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xyz.stubs.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh ad-server stand-in on a free port, which the manifest's
 * meta-data is pointed at, with the library's singletons cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppWallTestBase {

	protected AdServer server;
	protected Application app;

	@Before
	public void setUpServer() throws Exception {
		// Each pair is a class name and a static field name; the field is nulled so nothing set by
		// an earlier test is seen.
		for (String[] f : new String[][]{{"com.xyz.ItemLoader", "instance"},
				{"com.xyz.provider.TaskStoreProvider", "instance"}, {"com.xyz.provider.ProbeProvider", "instance"},
				{"com.xyz.download.DownloadManager", "instance"}, {"com.xyz.applist.PresenterFactory", "instance"},
				{"com.xyz.image.ImageLoader", "instance"}, {"com.xyz.helper.TaskLauncher", "receiver"}}) {
			setStatic(f[0], f[1], null);
		}
		((List) getStatic("com.xyz.install.PackageInstallReceiver", "listeners")).clear();
		((List) getStatic("com.xyz.install.NetworkCheckScheduler", "listeners")).clear();
		server = new AdServer(0);
		server.start();
		app = RuntimeEnvironment.getApplication();
		// Robolectric's mutable package info lets the test change the app's meta-data at runtime.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("com.xyz.SERVER_URL", server.url());
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDownServer() {
		server.stop();
	}

	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected and available, of the given type, with subtype 0; NetworkUtil reports
		// TYPE_WIFI as "wifi" and any other type as "mobile".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected ActivityController<ActivityDelegate> startWall() {
		return Robolectric.buildActivity(ActivityDelegate.class).setup();
	}

	/** Idles the main looper until the condition holds, while worker threads run; fails after 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Sleeping gives worker threads time, and idling the main looper runs what they posted
			// to it. The condition is checked first, so one that already holds returns at once.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	protected static Object getStatic(String cls, String name) throws Exception {
		// getDeclaredField finds private fields of that exact class, and setAccessible lifts the
		// private access check.
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void setStatic(String cls, String name, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
