/*
 * Horizontal five-star rating row: setRating maps a value in 0..maxRating onto five slots of full,
 * half and empty star images, and rebuilds its children on each call. The style given at
 * construction picks which three drawables are used, and the constructor starts at a full rating.
 */
package com.xyz.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xyz.util.DrawableUtil;

public class RatingBar extends LinearLayout {
	public static int STYLE_STAR = 1;
	public static int STYLE_LARGE = 2;

	private Context context;
	/**
	 * Top of the accepted scale; ratings are scaled from 0..10 down to 0..5 stars.
	 */
	private int maxRating = 10;
	private int style = STYLE_STAR;

	public RatingBar(Context context, int style) {
		super(context);
		this.context = context;
		this.style = style;
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setRating(10);
	}

	public void setRating(float rating) {
		removeAllViews();

		// Out-of-range input, negative or above maxRating, draws five empty stars rather than
		// being clamped to the nearest end.
		if (rating < 0 || rating > maxRating) {
			rating = 0;
		}
		rating *= 5f;
		rating /= maxRating;

		int starNum = (int) rating;
		float halfStar = rating - starNum;
		boolean showHalfStar = false;
		// Example: rating 7 scales to 3.5, giving 3 full, 1 half and 1 empty; 9.6 scales to 4.8
		// and rounds up to 5 full and no empty.
		if (halfStar >= 0.75f) {
			starNum += 1;
		} else if (halfStar < 0.25f) {
			// rounds down, no half star
		} else {
			showHalfStar = true;
		}
		int emptyStarNum = 5 - starNum - (showHalfStar ? 1 : 0);

		Drawable fullStar = DrawableUtil.getDrawable(context, 13);
		if(style == STYLE_LARGE) {
			fullStar = DrawableUtil.getDrawable(context, 35);
		}
		for (int i = 0; i < starNum; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageDrawable(fullStar);
			addView(iv);
		}

		Drawable halfStar2 = DrawableUtil.getDrawable(context, 14);
		if(style == STYLE_LARGE) {
			halfStar2 = DrawableUtil.getDrawable(context, 36);
		}
		for (int i = 0; showHalfStar && i < 1; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageDrawable(halfStar2);
			addView(iv);
		}

		Drawable emptyStar = DrawableUtil.getDrawable(context, 12);
		if(style == STYLE_LARGE) {
			emptyStar = DrawableUtil.getDrawable(context, 34);
		}
		for (int i = 0; i < emptyStarNum; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageDrawable(emptyStar);
			addView(iv);
		}
	}

}
