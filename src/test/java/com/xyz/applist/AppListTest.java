/*
 * Robolectric tests for the wall's app list page. Each test starts the wall, takes the top page
 * from the page stack that ActivityDelegate keeps in a static field, and drives its 3D list and
 * its paged list with synthetic touches and main looper steps. Stopping the server and restarting
 * it on the same port makes page loads fail or succeed. The server's request and event logs show
 * what the page asked for and what it reported. The page and port fields carry state between
 * helpers, so down() must run before up().
 */
package com.xyz.applist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xyz.ActivityDelegate;
import com.xyz.AppWallTestBase;
import com.xyz.model.DownloadTask;
import com.xyz.stubs.AdServer;
import com.xyz.widget.LoadMoreListView;
import com.xyz.widget.ThreeDListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class AppListTest extends AppWallTestBase {

	private AppListPage page;
	private int port;

	private PageStack stack() throws Exception {
		return (PageStack) getStatic("com.xyz.ActivityDelegate", "stack");
	}

	private AppListPage open() throws Exception {
		startWall();
		page = (AppListPage) stack().peekPage();
		// Blocks until the 3D adapter exists, so callers can cast shown() to ThreeDListView right
		// away.
		waitFor(() -> page.adapter3D != null);
		return page;
	}

	private View shown() {
		// Child 0 of the page root is the title bar. Child 1 holds one view for the current state:
		// a ProgressBar while loading, a TextView after a failed load, or one of the lists.
		return ((ViewGroup) ((ViewGroup) page.getView()).getChildAt(1)).getChildAt(0);
	}

	private boolean footer() {
		return ((ViewGroup) page.getView()).getChildCount() > 2;
	}

	private void down() {
		port = URI.create(server.url()).getPort();
		server.stop();
	}

	private void up() {
		// The same port keeps the wall's URLs valid, and the new server starts with empty logs, so
		// later checks see only traffic after the restart.
		server = new AdServer(port);
		server.start();
	}

	private static void touch(View v, int action, long t, float y) {
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the finger from y to y + dy in ms, then lifts it. */
	private static void drag(View v, float y, float dy, long ms) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, y);
		for (int i = 1; i <= 10; i++) {
			// With y = 300, dy = -200 and ms = 100, the moves land at 280, 260, ... 100, 10 ms
			// apart, followed by the lift at 100.
			touch(v, MotionEvent.ACTION_MOVE, t + ms * i / 10, y + dy * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, t + ms, y + dy);
	}

	/** Runs the main looper's next 1000 tasks (frames), so a fling that never settles fails rather than hangs. */
	private static void frames() {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.runMainLooperOneTask();
		}
	}

	/** How far the 3D list is scrolled, from its first attached row ("App NN"). */
	private static int scrolled(ThreeDListView l) {
		DownloadBar r = (DownloadBar) l.getChildAt(0);
		// Rows read "App NN", so substring(4) is the number. A first row "App 03" of height 50 at
		// top -20 gives (3 - 1) * 50 + 20 = 120.
		return (Integer.parseInt(r.titleView.getText().toString().substring(4)) - 1) * r.getHeight() - r.getTop();
	}

	/** Holds a finger on the 3D list (through its frame), moving it past the end times times while the stand-in is down. */
	private void failAtEnd(ThreeDListView l, int times) throws Exception {
		View frame = (View) l.getParent();
		down();
		touch(frame, MotionEvent.ACTION_DOWN, 0, 300);
		touch(frame, MotionEvent.ACTION_MOVE, 0, 280);
		for (int f = 1; f <= times; f++) {
			// Each move lands one pixel farther up, so every pass is fresh movement past the end.
			// Each starts a load that shows the footer, fails, raises failCount to f and then
			// drops the footer.
			touch(frame, MotionEvent.ACTION_MOVE, 0, -1000 - f);
			assertTrue(footer());
			final int n = f;
			waitFor(() -> page.failCount == n);
			assertFalse(footer());
		}
		up();
	}

	private List appRequests() throws Exception {
		// The pause lets requests already sent reach the server; idling then runs their callbacks
		// on the main thread.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		List r = new ArrayList();
		for (Object p : server.requests()) {
			if (((String) p).startsWith("/apps")) {
				r.add(((String) p).replaceAll("&.*", ""));
			}
		}
		return r;
	}

	@Test
	public void openWallShowsFirstPageInThreeDList() throws Exception {
		ActivityController<ActivityDelegate> wall = Robolectric.buildActivity(ActivityDelegate.class).create();
		page = (AppListPage) stack().peekPage();
		assertTrue(shown() instanceof ProgressBar);
		wall.start().postCreate(null).resume().visible();
		ViewGroup bar = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
		assertEquals("s911", ((TextView) bar.getChildAt(1)).getText().toString());
		waitFor(() -> shown() instanceof ThreeDListView);
		ThreeDListView l = (ThreeDListView) shown();
		assertEquals(10, l.getAdapter().getCount());
		for (int i = 0; i < l.getChildCount(); i++) {
			assertEquals("App 0" + (i + 1), ((DownloadBar) l.getChildAt(i)).titleView.getText().toString());
		}
		DownloadBar first = (DownloadBar) l.getChildAt(0);
		assertEquals("Test Works 3K", first.subtitleView.getText() + " " + first.infoView.getText());
		final StringBuilder ids = new StringBuilder();
		// An event of type 0 must carry exactly ",5001,...,5010", the ids of the ten shown apps.
		for (int id = 5001; id <= 5010; id++) {
			ids.append(",").append(id);
		}
		waitFor(() -> {
			for (Object e : server.events()) {
				if (((JSONObject) e).getInt("type") == 0 && ids.toString().equals(((JSONObject) e).getString("data"))) {
					return true;
				}
			}
			return false;
		});
		((ImageButton) bar.getChildAt(2)).performClick();
		assertTrue(wall.get().isFinishing());
	}

	@Test
	public void threeDListDragsFlingsTiltsAndTaps() throws Exception {
		open();
		ThreeDListView l = (ThreeDListView) shown();
		drag(l, 300, -200, 100);
		int released = scrolled(l);
		assertTrue(released > 150 && released <= 200);
		frames();
		int settled = scrolled(l);
		// The fling carries the list further but short of its bottom, which is ten rows' height
		// minus the list's own height.
		assertTrue(settled > released && settled < 10 * l.getChildAt(0).getHeight() - l.getHeight());
		drag(l, 100, 240, 40);
		frames();
		assertEquals(0, scrolled(l));

		final List<Matrix> drawn = new ArrayList<>();
		// Each matrix handed to concat is copied. One per attached row, none of them identity,
		// means every row is drawn transformed.
		l.draw(new Canvas(Bitmap.createBitmap(l.getWidth(), l.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void concat(Matrix m) {
				drawn.add(new Matrix(m));
				super.concat(m);
			}
		});
		assertEquals(l.getChildCount(), drawn.size());
		for (Matrix m : drawn) {
			assertFalse(m.isIdentity());
		}

		// With the list back at the top, a tap at y = 200 hits the second app, whose presenter
		// becomes the top page.
		touch(l, MotionEvent.ACTION_DOWN, 0, 200);
		touch(l, MotionEvent.ACTION_UP, 0, 200);
		assertSame(PresenterFactory.instance.findPresenter((DownloadTask) page.apps.get(1)), stack().peekPage());
	}

	@Test
	public void loadErrorTapShowsSpinnerAndLoadsAgain() throws Exception {
		down();
		startWall();
		page = (AppListPage) stack().peekPage();
		waitFor(() -> shown() instanceof TextView);
		up();
		shown().performClick();
		assertTrue(shown() instanceof ProgressBar);
		waitFor(() -> shown() instanceof ThreeDListView);
		assertEquals(10, page.adapter3D.getCount());
	}

	@Test
	public void loadMoreSwitchesToPagedListUntilThreeFailures() throws Exception {
		open();
		ThreeDListView l = (ThreeDListView) shown();
		failAtEnd(l, 1);
		touch(l, MotionEvent.ACTION_MOVE, 0, -1010);
		touch(l, MotionEvent.ACTION_MOVE, 0, -1020);
		assertTrue(footer());
		waitFor(() -> shown() instanceof LoadMoreListView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final LoadMoreListView lv = (LoadMoreListView) shown();
		assertFalse(footer());
		assertEquals(20, page.normalAdapter.getCount());
		assertEquals(1, lv.getFooterViewsCount());
		lv.setSelection(19);
		waitFor(() -> page.normalAdapter.getCount() == 25);
		lv.setSelection(24);
		// The load at offset 25 finds no more apps and counts as the second failure, after the one
		// in failAtEnd.
		waitFor(() -> page.failCount == 2);
		View f = lv.getChildAt(lv.getChildCount() - 1);
		touch(lv, MotionEvent.ACTION_DOWN, 0, (f.getTop() + f.getBottom()) / 2);
		touch(lv, MotionEvent.ACTION_UP, 0, (f.getTop() + f.getBottom()) / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSame(page, stack().peekPage());
		lv.setSelection(20);
		ShadowLooper.idleMainLooper();
		lv.setSelection(24);
		// Scrolling away and back asks again. This third failure drops the footer view, and the
		// later scrolls must not ask again.
		waitFor(() -> lv.getFooterViewsCount() == 0);
		lv.setSelection(20);
		ShadowLooper.idleMainLooper();
		lv.setSelection(24);
		ShadowLooper.idleMainLooper();

		open();
		assertEquals(25, page.adapter3D.getCount());
		l = (ThreeDListView) shown();
		touch(l, MotionEvent.ACTION_DOWN, 0, 300);
		touch(l, MotionEvent.ACTION_MOVE, 0, 280);
		touch(l, MotionEvent.ACTION_MOVE, 0, -3200);
		assertEquals("App 25", ((DownloadBar) l.getChildAt(l.getChildCount() - 1)).titleView.getText().toString());
		assertFalse(page.loading || footer());
		// The first page was asked of the replaced server, so the log starts at offset 10; the two
		// offset-25 requests are the second and third failures.
		assertEquals(Arrays.asList("/apps?offset=10", "/apps?offset=20", "/apps?offset=25", "/apps?offset=25"), appRequests());
	}

	@Test
	public void reopenWhileLoadingLoadsFirstPageOnce() throws Exception {
		// Creating and destroying an activity starts a first-page load; reopening afterwards must
		// not request that page again.
		Robolectric.buildActivity(ActivityDelegate.class).create().destroy();
		Thread.sleep(500);
		open();
		assertEquals(1, appRequests().size());
		assertEquals(10, page.adapter3D.getCount());
	}

	@Test
	public void threeDListStopsLoadingAfterThreeFailures() throws Exception {
		open();
		ThreeDListView l = (ThreeDListView) shown();
		failAtEnd(l, 3);
		touch(l, MotionEvent.ACTION_MOVE, 0, -1010);
		assertFalse(page.loading || footer());
		// The restarted server's log starts empty, so an empty result proves no request was sent
		// after three failures.
		assertTrue(appRequests().isEmpty());
	}
}
