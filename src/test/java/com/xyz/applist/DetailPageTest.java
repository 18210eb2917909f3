/*
 * Robolectric tests of the detail card opened from a row of the 3D list, and of the pages stacked
 * above it. start() opens the wall and keeps the activity, the static page stack and the list
 * page. tapRow and openFromGrid push pages, and idle() advances the main looper so animations and
 * delayed steps can finish. Private fields are read by reflection, drawables are matched pixel by
 * pixel against DrawableUtil bitmaps, and regs() counts a card's views in PackageInstallReceiver's
 * static listener list.
 */
package com.xyz.applist;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xyz.ActivityDelegate;
import com.xyz.AppWallTestBase;
import com.xyz.helper.DownloadFiles;
import com.xyz.model.DownloadTask;
import com.xyz.util.DrawableUtil;
import com.xyz.widget.DownloadProgressView;
import com.xyz.widget.ThreeDListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap.sameAs and getPixel compare real drawn pixels, which the star, arrow
 * and gallery checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailPageTest extends AppWallTestBase {

	private ActivityDelegate act;
	private PageStack stack;
	private AppListPage list;

	private void start() throws Exception {
		act = startWall().get();
		stack = (PageStack) getStatic("com.xyz.ActivityDelegate", "stack");
		list = (AppListPage) stack.peekPage();
		waitFor(() -> list.adapter3D != null);
		idle(100);
	}

	private DownloadTask tapRow(int i) {
		ThreeDListView lv = find(list.getView(), ThreeDListView.class);
		// Two pixels below the row's top, at x = 2, so the tap lands inside row i.
		float y = lv.getChildAt(i).getTop() + 2;
		for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 2, y, 0));
		}
		return (DownloadTask) list.adapter3D.getItem(i);
	}

	private DetailView openRow(int i) {
		tapRow(i);
		idle(500);
		return (DetailView) stack.peekPage().getView();
	}

	private Page openFromGrid(Page p, int i) {
		SquareGridView grid = find(p.getView(), SquareGridView.class);
		grid.performItemClick(grid.getChildAt(i), i, i);
		return stack.peekPage();
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared there
		// and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String text(Object o, String name) throws Exception {
		return ((TextView) get(o, name)).getText().toString();
	}

	private boolean is(Drawable d, int art) {
		return ((BitmapDrawable) d).getBitmap().sameAs(DrawableUtil.getBitmap(app, art));
	}

	private String stars(ViewGroup bar, int empty) {
		String s = "";
		for (int i = 0; i < bar.getChildCount(); i++) {
			Drawable d = ((ImageView) bar.getChildAt(i)).getDrawable();
			// Art index empty reads "E", empty + 1 reads "F", empty + 2 reads "H", and anything
			// else reads "?". Five full stars therefore give "FFFFF".
			s += is(d, empty) ? "E" : is(d, empty + 1) ? "F" : is(d, empty + 2) ? "H" : "?";
		}
		return s;
	}

	private int regs(Page p) throws Exception {
		List l = (List) getStatic("com.xyz.install.PackageInstallReceiver", "listeners");
		return (l.contains(get(p.getView(), "actionBar")) ? 1 : 0) + (l.contains(get(p.getView(), "adBanner")) ? 1 : 0);
	}

	private boolean sent(int type, String data) {
		for (Object o : server.events()) {
			if (((JSONObject) o).optInt("type") == type && data.equals(((JSONObject) o).optString("data"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tapOnRowOpensDetailOrStartsInstalledApp() throws Exception {
		start();
		String pkg = ((DownloadTask) list.adapter3D.getItem(0)).packageName;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		// App 0 is installed with a launcher activity, so tapping it launches the app and the list
		// stays on top.
		shadowOf(act.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
		tapRow(0);
		assertSame(list, stack.peekPage());
		assertEquals(pkg, shadowOf(act).getNextStartedActivity().getComponent().getPackageName());
		// Installed with no launcher activity: nothing to start.
		pi.packageName = ((DownloadTask) list.adapter3D.getItem(2)).packageName;
		shadowOf(act.getPackageManager()).installPackage(pi);
		tapRow(2);
		assertSame(list, stack.peekPage());
		assertNull(shadowOf(act).getNextStartedActivity());
		// App 1 is not installed, so its tap pushes a card into the stack's view with the enter
		// animation and reports type 1 with the app id.
		DownloadTask app = tapRow(1);
		Page card = stack.peekPage();
		assertEquals(app, get(card, "appInfo"));
		assertSame(stack.getView(), card.getView().getParent());
		assertSame(stack.animations.enterAnimation, card.getView().getAnimation());
		waitFor(() -> sent(1, "" + app.appId));
	}

	@Test
	public void detailPageShowsTheApp() throws Exception {
		start();
		DownloadTask app = (DownloadTask) list.adapter3D.getItem(0);
		File icon = DownloadFiles.getIconPath(app);
		// Deleting the icon the list cached makes the card fetch it again exactly once and write
		// the file back.
		waitFor(() -> icon.isFile());
		icon.delete();
		String path = new URL(app.iconUrl).getPath();
		int asked = server.requests(path);
		DetailView d = openRow(0);
		ImageView iv = (ImageView) get(d, "iconView");
		waitFor(() -> iv.getDrawable() != null);
		assertEquals(asked + 1, server.requests(path));
		assertTrue(icon.isFile());
		assertEquals(app.title, find(d, TextView.class).getText().toString());
		assertEquals(app.name + app.author + app.size + "K", text(d, "titleView") + text(d, "authorView") + text(d, "sizeView"));
		assertEquals("FFFFF", stars((ViewGroup) get(d, "ratingView"), 34));
		assertEquals(app.screenshots.split(";").length, d.relatedView.getChildCount());
		assertEquals(app.description, d.descriptionView.getText().toString());
		assertEquals(3, d.descriptionView.getMaxLines());
		assertEquals("s200", find(d, Button.class).getText().toString());
		assertEquals("s200", text(find(d, DownloadProgressView.class), "label"));
		SquareGridView grid = find(d, SquareGridView.class);
		assertEquals(9, grid.getAdapter().getCount());
		Object other = grid.getAdapter().getItem(0);
		// Opening the first grid item pushes a card for that same app.
		assertEquals(other, get(openFromGrid(stack.peekPage(), 0), "appInfo"));
	}

	@Test
	public void arrowAndTextShareTheDescriptionToggle() throws Exception {
		start();
		TextView t = openRow(0).descriptionView;
		// The text's click listener also holds the arrow, so both views share one toggle.
		ImageView arrow = ((ExpandClickListener) shadowOf(t).getOnClickListener()).toggleIcon;
		// Each click flips maxLines between 3 and Integer.MAX_VALUE. It also switches the arrow
		// between art 6 when folded and art 7 when unfolded.
		for (View v : new View[]{arrow, t, t, arrow}) {
			boolean open = t.getMaxLines() == 3;
			v.performClick();
			assertEquals(open ? Integer.MAX_VALUE : 3, t.getMaxLines());
			assertTrue(is(arrow.getDrawable(), open ? 7 : 6));
		}
	}

	@Test
	public void screenshotGalleryFlingsClosesAndTakesBackFirst() throws Exception {
		start();
		DetailView d = openRow(0);
		Page card = stack.peekPage();
		d.relatedView.getChildAt(1).performClick();
		idle(100);
		ThumbnailGallery g = find(d, ThumbnailGallery.class);
		assertEquals(1, g.getSelectedItemPosition());
		Bitmap b = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(b));
		// The sampled points lie 15 px above the bottom and 20 px apart, starting 5 px into a 50
		// px span centred on the width. Only the middle one, for the selected position 1, matches
		// art 18.
		int x = (g.getWidth() - 50) / 2 + 5, y = g.getHeight() - 15;
		for (int i = 0; i < 3; i++) {
			assertEquals(DrawableUtil.getBitmap(app, i == 1 ? 18 : 19).getPixel(5, 5), b.getPixel(x + 20 * i, y));
		}
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			// Actions 0, 2, 2, 1 are DOWN, MOVE, MOVE, UP, with x going from 250 to 100 in 30 ms.
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 3 ? 1 : 2, 250 - 50 * i, 100, 0));
		}
		for (int i = 0; i < 300; i++) {
			// Each sleep moves Robolectric's clock 10 ms before one task runs, giving the fling
			// three seconds to settle.
			SystemClock.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(2, g.getSelectedItemPosition());
		g.performItemClick(g.getSelectedView(), 2, 2);
		assertNull(g.getParent());
		d.relatedView.getChildAt(0).performClick();
		assertSame(d, g.getParent());
		// The first back closes only the gallery; the second back pops the card.
		act.onBackPressed();
		assertNull(g.getParent());
		assertSame(card, stack.peekPage());
		act.onBackPressed();
		assertSame(list, stack.peekPage());
	}

	@Test
	public void backPopsPageAndFinishesOnTheList() throws Exception {
		start();
		openRow(0);
		Page a = stack.peekPage();
		Page b = openFromGrid(a, 0);
		idle(500);
		// Opening a again from b's grid reuses a and moves it to the top, leaving three pages with
		// b in the middle.
		assertSame(a, openFromGrid(b, 0));
		assertEquals(3, stack.pageStack.size());
		assertSame(b, stack.pageStack.get(1));
		assertEquals(3, ((ViewGroup) stack.getView()).getChildCount());
		idle(500);
		assertEquals(0, regs(b));
		act.onBackPressed();
		assertSame(b, stack.peekPage());
		// The uncovered b registers both of its views at once, while the detached a stays
		// registered until another 500 ms pass.
		assertEquals(2, regs(b));
		assertNull(a.getView().getParent());
		assertEquals(2, regs(a));
		idle(500);
		assertEquals(0, regs(a));
		act.onBackPressed();
		idle(500);
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void cardRegistersWhenShownOrUncoveredAndLetsGoWhenCoveredOrDestroyed() throws Exception {
		start();
		// The presenter is built but not pushed, so these calls drive registration directly: enter
		// and resume register both views, while pause and destroy release them.
		Page c = PresenterFactory.getInstance(act, stack).getPresenter((DownloadTask) list.adapter3D.getItem(0));
		c.onEnter();
		assertEquals(2, regs(c));
		c.onPause();
		assertEquals(0, regs(c));
		c.onResume();
		assertEquals(2, regs(c));
		c.onDestroy();
		assertEquals(0, regs(c));
	}

	@Test
	public void sizeAndStarsFormats() throws Exception {
		Method m = DetailView.class.getDeclaredMethod("formatSize", float.class);
		m.setAccessible(true);
		DetailView d = new DetailView(startWall().get(), new DownloadTask());
		// Inputs are in K. 2560 / 1024 = 2.5 gives "2.5M" and 1100 / 1024 ≈ 1.074 gives "1.07M",
		// while 1024 stays "1024K" and 12.3 rounds up to "13K".
		assertEquals("2.5M 1.07M 1024K 13K", m.invoke(d, 2560f) + " " + m.invoke(d, 1100f) + " "
				+ m.invoke(d, 1024f) + " " + m.invoke(d, 12.3f));
		RatingBar r = new RatingBar(app, RatingBar.STYLE_STAR);
		String s = "";
		for (float f : new float[]{5, 8.4f, 9.6f, 11}) {
			r.setRating(f);
			s += stars(r, 12) + " ";
		}
		// Per the expected strings, a rating of 5 draws two and a half stars, 8.4 draws four, 9.6
		// draws five and 11 draws none.
		assertEquals("FFHEE FFFFE FFFFF EEEEE ", s);
	}
}
