/*
 * When a pop's exit animation ends, destroys the page that PageStack.popPage stored in currentPage
 * and then clears it, so onDestroy waits for the animation's end callback.
 */
package com.xyz.applist;

import android.view.animation.Animation;

class PopAnimationListener implements Animation.AnimationListener {
    final PageStack owner;

    PopAnimationListener(PageStack stack) {
        owner = stack;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.currentPage != null) {
            owner.currentPage.onDestroy();
            owner.currentPage = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
