/*
 * Row of equal-width screenshot thumbnails for one task. The constructor splits the task's
 * screenshots on ";" and adds one placeholder-backed ImageView per URL, tagged with its index for
 * ScreenshotClickListener. loadImages asks ImageLoader to fill each view from its URL, with a
 * per-task cache file. clearImages puts the placeholder back and cancels those requests.
 */
package com.xyz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xyz.helper.DownloadFiles;
import com.xyz.image.ImageLoader;
import com.xyz.image.ImageRequestType;
import com.xyz.model.DownloadTask;
import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;

import java.io.File;

public class ScreenshotStrip extends LinearLayout {
	private Context context;
	private DownloadTask task;
	private String[] urls;
	private ImageLoader imageLoader;
	private Bitmap placeholder;
	private Drawable placeholderDrawable;
	ScreenshotListener listener = null;

	public ScreenshotStrip(Context context, DownloadTask task) {
		super(context);
		this.context = context;
		this.task = task;
		imageLoader = ImageLoader.getInstance(getContext());
		placeholder = DrawableUtil.getBitmap(this.context, 2);
		
		// One drawable is shared as the background of every thumbnail.
		placeholderDrawable = new BitmapDrawable(placeholder);
		
		this.urls = DisplayUtil.splitValues(this.task.screenshots, ";");
		buildImages();
	}

	private void buildImages() {
		int count = urls.length;
		int screenWidth = DisplayUtil.getScreenWidth(context);
		int pad = DisplayUtil.dip2px(context, 10);

		setPadding(pad, pad, pad, pad);

		// With no URLs the loop never runs, so the width division is never reached.
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			iv.setBackgroundDrawable(placeholderDrawable);
			iv.setTag(i);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1.0f;
			llp.leftMargin = DisplayUtil.dip2px(context, 5);
			if (i == count - 1) {
				llp.rightMargin = llp.leftMargin;
			}

			// Example: a 1080 px screen, 30 px padding, 15 px margin and 3 images give (1080 - 60
			// - 30) / 3 = 330 px wide; the height keeps the placeholder's ratio.
			llp.width = (screenWidth - (pad * 2)
					- (count - 1) * llp.leftMargin) / count;
			llp.height = (int) (llp.width * (placeholder.getHeight() * 1.0f / placeholder
					.getWidth()));
			addView(iv, llp);
			iv.setOnClickListener(new ScreenshotClickListener(this));
		}
	}

	public void loadImages() {
		if (null != urls) {
			// Children were added in URL order, so child i pairs with urls[i].
			for (int i = 0; i < getChildCount(); i++) {
				File file = DownloadFiles.getScreenshotFile(task.taskId, urls[i]);
				ImageView iv = (ImageView) getChildAt(i);
				imageLoader.load(iv, urls[i], file, null, ImageRequestType.Type_capture);
			}
		}
	}

	public void setListener(ScreenshotListener l) {
		listener = l;
	}

	public void clearImages() {
		for (int i = 0; i < getChildCount(); i++) {
		    ImageView v = (ImageView) getChildAt(i);
            v.setImageBitmap(null);
            v.setBackgroundDrawable(placeholderDrawable);
			// Requests are cancelled by URL and capture type.
			imageLoader.cancel(urls[i], ImageRequestType.Type_capture);
		}
	}
}
