package com.xyz.applist;

import android.view.animation.Animation;

class PushAnimationListener implements Animation.AnimationListener {
    final PageStack owner;

    PushAnimationListener(PageStack stack) {
        owner = stack;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Pauses the page just below the new top, which only exists with two or more pages.
        if (owner.pageStack.size() >= 2) {
            ((Page) owner.pageStack.get(owner.pageStack.size() - 2)).onPause();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
