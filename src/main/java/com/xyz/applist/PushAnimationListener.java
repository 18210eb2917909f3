package com.xyz.applist;

import android.view.animation.Animation;

class PushAnimationListener implements Animation.AnimationListener {
    final PageStack owner;

    PushAnimationListener(PageStack stack) {
        owner = stack;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reads the entry two below the top of the stack, which only exists with two or more
        // pages.
        if (owner.pageStack.size() >= 2) {
            ((Page) owner.pageStack.get(-1 + owner.pageStack.size() - 1)).onResume();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
