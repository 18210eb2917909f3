package com.xyz.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.xyz.ActivityDelegate;
import com.xyz.ItemLoader;
import com.xyz.applist.DownloadBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric stands in for the device. It runs ActivityDelegate against
 * the ad-server stand-in on the manifest's port, waits for the first page, prints the rows the
 * list shows and saves the window to target/appwall.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AdServer server = new AdServer(8765);
		server.start();
		try {
			ActivityDelegate activity = Robolectric.buildActivity(ActivityDelegate.class).setup().get();
			long end = System.currentTimeMillis() + 10000;
			while (ItemLoader.getInstance(activity).getItems().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
			View root = activity.getWindow().getDecorView();
			printRows(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/appwall.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved target/appwall.png");
		} finally {
			server.stop();
		}
	}

	private static void printRows(View view) {
		if (view instanceof DownloadBar) {
			DownloadBar row = (DownloadBar) view;
			System.out.println("row: " + row.titleView.getText() + " | " + row.subtitleView.getText()
					+ " | " + row.infoView.getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printRows(group.getChildAt(i));
			}
		}
	}
}
