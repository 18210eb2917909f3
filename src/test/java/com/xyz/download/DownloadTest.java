/*
 * Robolectric tests of downloading and installing the wall's apps. They go through the detail
 * card's progress view, DownloadManager and its TaskDao rows, NetworkCheckScheduler,
 * PackageInstallReceiver, the report store held by SdkCore, and Downloader on its own. Two types
 * share the name DownloadTask: the imported com.xyz.model one is the app entry, and
 * com.xyz.download.DownloadTask, always written in full, is the manager's task. Helpers build
 * entries whose URLs point at the server's /files/, drop one-byte apk files where DownloadFiles
 * expects them, give the shadow package manager launcher activities and seed task rows. Reports
 * are read back from the server's event log.
 */
package com.xyz.download;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xyz.AppWallTestBase;
import com.xyz.SdkCore;
import com.xyz.applist.DetailView;
import com.xyz.dialog.InstallPrompt;
import com.xyz.helper.DownloadFiles;
import com.xyz.install.NetworkCheckScheduler;
import com.xyz.install.PackageInstallReceiver;
import com.xyz.model.DownloadTask;
import com.xyz.net.Downloader;
import com.xyz.net.RequestUrl;
import com.xyz.task.TaskStatusListener;
import com.xyz.widget.DownloadProgressView;
import com.xyz.widget.ThreeDListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppWallTestBase {

	private View decor;

	private ThreeDListView wall() throws Exception {
		decor = startWall().get().getWindow().getDecorView();
		ThreeDListView list = (ThreeDListView) find(decor, ThreeDListView.class::isInstance);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private DownloadProgressView detail(ThreeDListView list) {
		// Clicks row 0 with a null view, then idles so the card is on screen before its progress
		// view is looked up.
		list.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		return (DownloadProgressView) find(decor, DownloadProgressView.class::isInstance);
	}

	private static View find(View v, Predicate<View> p) {
		// A matching view is returned before its children are searched, so the outermost match
		// wins; otherwise the children are searched depth-first.
		for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = find(((ViewGroup) v).getChildAt(i), p);
			if (t != null) {
				return t;
			}
		}
		return p.test(v) ? v : null;
	}

	private static String label(View v) {
		return ((TextView) find(v, TextView.class::isInstance)).getText().toString();
	}

	private DownloadTask app(int n) {
		DownloadTask a = new DownloadTask();
		// app(1) gives task id 101, package com.example.app01 and the URL files/app01.apk under
		// the server root, matching the ids the tests check in the store.
		a.taskId = 100 + n;
		a.packageName = String.format("com.example.app%02d", n);
		a.url = server.url() + String.format("files/app%02d.apk", n);
		return a;
	}

	private File apk(DownloadTask a) throws Exception {
		File f = DownloadFiles.getTaskFile(a);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1 });
		return f;
	}

	private void install(String pkg) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	private void row(String url, int state) {
		TaskRecord r = new TaskRecord();
		r.url = server.url() + url;
		r.path = new File(app.getFilesDir(), url).getPath();
		r.state = state;
		r.createdTime = System.currentTimeMillis();
		new TaskDao(app).insertTask(r);
	}

	private void broadcast(String action, String data) {
		app.sendBroadcast(new Intent(action, data == null ? null : Uri.parse(data)));
		ShadowLooper.idleMainLooper();
	}

	private Intent started() {
		// Each call removes the next started intent, so repeated calls walk through the launches
		// in turn and return null when none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The reported states as "tag:state", once no more come. */
	private List<String> reported(int n) throws Exception {
		List<String> r = new ArrayList<>();
		// Waits for at least n events with a positive state, then sleeps 300 ms so later ones can
		// arrive. Events without a state read as 0 and are skipped.
		waitFor(() -> server.events().stream().filter(o -> ((JSONObject) o).optInt("state") > 0).count() >= n);
		Thread.sleep(300);
		for (Object o : server.events()) {
			if (((JSONObject) o).optInt("state") > 0) {
				r.add(((JSONObject) o).optString("tag") + ":" + ((JSONObject) o).optInt("state"));
			}
		}
		return r;
	}

	private com.xyz.download.DownloadTask task(String url) {
		for (Object t : DownloadManager.peekInstance().getTasks()) {
			if (((com.xyz.download.DownloadTask) t).getUrl().equals(url)) {
				return (com.xyz.download.DownloadTask) t;
			}
		}
		return null;
	}

	@Test
	public void downloadFromDetailPage() throws Exception {
		DownloadProgressView view = detail(wall());
		assertEquals("s200", label(view));
		find(view, View::hasOnClickListeners).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("b0", label(view));
		// The click created a manager task for id 101's URL, using the file DownloadFiles names
		// for it in mode 1, and stored one row in state 1.
		DownloadTask a = SdkCore.store.findTask(101);
		com.xyz.download.DownloadTask t = task(a.url);
		assertEquals(DownloadFiles.getTaskFile(a), t.getFile());
		assertEquals(1, t.getMode());
		List<TaskRecord> rows = new TaskDao(app).queryAll();
		assertEquals(1, rows.size());
		assertEquals(a.url, rows.get(0).url);
		assertEquals(1, rows.get(0).state);
		// Answered: state 2's row update then throws at the hidden where-clause (s33), where it stops.
		waitFor(() -> server.requests("/files/app01.apk") == 1 && t.getState() == 2);
	}

	@Test
	public void reloadMarksUnfinishedFailed() throws Exception {
		int[] states = { 0, 0, 1, 2, 3, 5 };
		for (int i = 0; i < states.length; i++) {
			row("f" + i, states[i]);
		}
		new File(app.getFilesDir(), "f1s67").createNewFile();
		DownloadManager dm = DownloadManager.getInstance(app);
		assertTrue(dm.isReady());
		assertEquals(6, dm.getTasks().size());
		// Only f1, which has the extra file created above, keeps state 0; every other row loads as
		// 5 whatever its stored state.
		int[] expected = { 5, 0, 5, 5, 5, 5 };
		for (int i = 0; i < states.length; i++) {
			assertEquals(expected[i], task(server.url() + "f" + i).getState());
		}
		// A task whose file is there finishes, and stays finished once the manager is ready.
		File done = new File(app.getFilesDir(), "done");
		done.createNewFile();
		// The file already exists, so starting the task goes straight to state 4.
		com.xyz.download.DownloadTask t = new com.xyz.download.DownloadTask(server.url() + "done", done, 1);
		t.start();
		assertEquals(4, t.getState());
		// A finished row is deleted, which stops at the hidden where-clause (s33).
		row("f6", 4);
		// Clearing the static instance makes the next getInstance load the rows again, now
		// including the finished f6.
		setStatic("com.xyz.download.DownloadManager", "instance", null);
		assertThrows(SQLiteException.class, () -> DownloadManager.getInstance(app));
	}

	@Test
	public void waitForWifi() throws Exception {
		row("f", 1);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		find(detail(wall()), View::hasOnClickListeners).performClick();
		// On a mobile network the click only queues id 101 as waiting; no manager task exists yet.
		assertEquals("101", SdkCore.store.getWaitingIds());
		assertNull(task(app(1).url));
		List<String> told = new ArrayList<>();
		NetworkCheckScheduler.addListener((c, type) -> told.add(type));
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null);
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertTrue(told.isEmpty());
		// The connectivity change reaches listeners after more than 9 s and within 10 s.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("[mobile]", told.toString());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null);
		// The failed task's retry stops at the hidden where-clause (s33) of its row update.
		assertThrows(SQLiteException.class, () -> ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS));
		assertEquals(1, task(server.url() + "f").getState());
		assertEquals("[mobile, wifi]", told.toString());
		// On Wi-Fi the waiting queue empties and app01's task is created and fetched once, while
		// row f is left at state 1.
		assertEquals("", SdkCore.store.getWaitingIds());
		assertNotNull(task(app(1).url));
		waitFor(() -> server.requests("/files/app01.apk") == 1);
	}

	@Test
	public void installFromDetailPage() throws Exception {
		ThreeDListView list = wall();
		File f = apk(app(1));
		DownloadProgressView view = detail(list);
		Button bar = (Button) find(find(decor, DetailView.class::isInstance), Button.class::isInstance);
		assertEquals("s204", label(view));
		find(view, View::hasOnClickListeners).performClick();
		// With the apk already on disk, the click starts the installer intent for that file.
		assertTrue(InstallPrompt.installIntent(f).filterEquals(started()));
		// Marking state 3 first makes the install broadcast report state 4. The same broadcast
		// deletes the apk, relabels both views and launches the app.
		SdkCore.store.markReported(101, 3);
		install("com.example.app01");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.example.app01");
		assertFalse(f.exists());
		assertEquals("s206", label(view));
		assertEquals("s206", bar.getText().toString());
		assertEquals("com.example.app01", started().getPackage());
		assertEquals("[101:4]", reported(1).toString());
		assertEquals("34", SdkCore.store.getReportedStates(101));
		// A second broadcast for the same package launches nothing, and once the launcher activity
		// is removed, neither click starts anything.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.example.app01");
		assertNull(started());
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.app01", "com.example.app01.Main"));
		find(view, View::hasOnClickListeners).performClick();
		bar.performClick();
		assertNull(started());
	}

	@Test
	public void installAtStart() throws Exception {
		SdkCore.init(app);
		SdkCore.store.saveTasks(new DownloadTask[] { app(1), app(2) });
		File f = apk(app(1));
		File f2 = apk(app(2));
		install("com.example.app02");
		SdkCore.store.markReported(102, 3);
		// Only app02 is installed, and it was marked 3, so opening the wall deletes its apk and
		// reports 102:4. app01's installer starts only from the dialog's positive button.
		wall();
		assertFalse(f2.exists());
		assertEquals("[102:4]", reported(1).toString());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(started());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(InstallPrompt.installIntent(f).filterEquals(started()));
	}

	@Test
	public void reportsEachStateOnce() throws Exception {
		SdkCore.init(app);
		SdkCore.store.saveTasks(new DownloadTask[] { app(1), app(2), app(3), app(4), app(5), app(6) });
		TaskStatusListener l = new TaskStatusListener(app(1));
		// 101's final "234" holds no 1 or 5 and lists each state once, though the listener saw 2
		// and 4 twice.
		for (int s : new int[] { 1, 2, 2, 4, 4, 5 }) {
			l.onStatusChanged(null, s);
		}
		SdkCore.store.markReported(103, 3);
		SdkCore.store.markReported(103, 4);
		File keys = new File(app.getFilesDir(), "keys");
		keys.mkdirs();
		// The keys files tie app04 to com.other.none, which is never installed, and app05 to
		// com.other.ok, which is.
		Files.write(new File(keys, "com.example.app04").toPath(), "com.other.none".getBytes());
		Files.write(new File(keys, "com.example.app05").toPath(), "com.other.ok".getBytes());
		install("com.other.ok");
		for (int n = 1; n <= 5; n++) {
			SdkCore.store.markReported(100 + n, n == 2 ? 2 : 3);
			install(app(n).packageName);
			PackageInstallReceiver.onPackageAdded(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app(n).packageName)));
		}
		// Only apps marked 3 gain 4 at install. app02 stays "2", app03 already held 4, and app04
		// stays "3" because com.other.none is missing.
		assertEquals("234", SdkCore.store.getReportedStates(101));
		assertEquals("2", SdkCore.store.getReportedStates(102));
		assertEquals("34", SdkCore.store.getReportedStates(103));
		assertEquals("3", SdkCore.store.getReportedStates(104));
		assertEquals("34", SdkCore.store.getReportedStates(105));
		// A package with no launcher activity is still reported.
		SdkCore.store.markReported(106, 3);
		PackageInstallReceiver.onPackageAdded(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app06")));
		assertEquals("34", SdkCore.store.getReportedStates(106));
		List<String> r = reported(5);
		r.sort(null);
		assertEquals("[101:2, 101:3, 101:4, 105:4, 106:4]", r.toString());
		// Only app05 and app01 are launched; app06 is reported but has no launcher activity.
		assertEquals("com.example.app05", started().getPackage());
		assertEquals("com.example.app01", started().getPackage());
		assertNull(started());
	}

	@Test
	public void downloaderStates() throws Exception {
		List<Integer> states = new ArrayList<>();
		// Binding port 0 and then closing the socket leaves a local port with nothing listening,
		// so the last URL is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String[] urls = { server.url() + "files/app01.apk", server.url() + "files/app01.apk",
				server.url() + "files/none.apk", "http://127.0.0.1:" + closed.getLocalPort() + "/" };
		for (int i = 0; i < urls.length; i++) {
			Downloader d = new Downloader(app, new RequestUrl(urls[i]));
			if (i == 1) {
				d.getRequest().setHeader("Range", "bytes=1-");
			}
			d.setListener((s, state) -> states.add(state));
			d.execute();
			states.add(d.getResponseCode());
			assertEquals(i == 1, d.getResponseHeaders() != null && d.getResponseHeaders().containsKey("Content-Range"));
		}
		// The list mixes listener states and response codes in call order; the missing file shows
		// 404.
		assertEquals("[200, 200, 200, 200, -3, 404, -4, -1]", states.toString());
	}
}
