package com.xyz.applist;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A Page with simpler hooks: onShow when entered, onHide when covered by a push, onStart when
 * uncovered by a pop, onStop when destroyed; isReady answers back (true keeps the page).
 */
public abstract class BasePageView implements Page {

	/**
	 * Each page has its own pair, so listeners set here stay on this page's animations.
	 */
	protected PageAnimations animations = new PageAnimations();

	/**
	 * Slide in from the right on push, out to the right on pop.
	 */
	public static class PageAnimations {
		public Animation enterAnimation = slide(1, 0);
		public Animation exitAnimation = slide(0, 1);

		private static Animation slide(float from, float to) {
			// RELATIVE_TO_PARENT 1 is one parent width, so 1 to 0 slides in from the right edge.
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from,
					Animation.RELATIVE_TO_PARENT, to, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			// 300 ms for one parent width.
			a.setDuration(300);
			return a;
		}

		public void setListeners(Animation.AnimationListener push, Animation.AnimationListener pop) {
			enterAnimation.setAnimationListener(push);
			exitAnimation.setAnimationListener(pop);
		}
	}

	/**
	 * Default false lets back go on. Return true to keep the page.
	 */
	public boolean isReady() {
		return false;
	}

	public void onHide() {
	}

	public void onShow() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	@Override
	public abstract View getView();

	@Override
	public void onEnter() {
		onShow();
	}

	@Override
	public void onPause() {
		onHide();
	}

	@Override
	public void onResume() {
		onStart();
	}

	@Override
	public void onDestroy() {
		onStop();
	}

	@Override
	public boolean onBackPressed() {
		// The back result is isReady's.
		return isReady();
	}
}
