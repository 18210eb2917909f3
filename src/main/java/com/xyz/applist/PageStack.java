/*
 * Keeps a stack of Page objects and shows their views layered in one white FrameLayout, with the
 * newest on top. pushPage moves a page to the top, dropping any earlier copy. onBackPressed lets
 * the top page handle back first and otherwise pops it, finishing the activity when the last page
 * goes. The listeners given to animations.setListeners finish the work after each transition:
 * PushAnimationListener pauses the page just below the top, and PopAnimationListener destroys the
 * page that popPage leaves in currentPage.
 */
package com.xyz.applist;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.Stack;

public class PageStack extends BasePageView implements PageHost {
    private Activity activity;
    private FrameLayout container;
    /**
     * Set by popPage and cleared by PopAnimationListener once the exit animation ends.
     */
    Page currentPage;
    Stack pageStack = new Stack();
    private Animation.AnimationListener pushListener = new PushAnimationListener(this);
    private Animation.AnimationListener popListener = new PopAnimationListener(this);


    public PageStack(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setBackgroundColor(android.graphics.Color.WHITE);
        animations.setListeners(pushListener, popListener);
    }

    /**
     * Drops every stack entry equal to page, together with its view, so a page is never stacked
     * twice.
     */
    private void removePage(Page page) {
        int size = pageStack.size();
        int i = 0;
        while (i < size) {
            Page listed = (Page) pageStack.get(i);
            if (listed.equals(page)) {
                pageStack.remove(listed);
                container.removeView(listed.getView());
                // restart the scan after a removal
                size = pageStack.size();
                i = 0;
                continue;
            }
            i++;
        }
    }

    public void pushPage(Page page) {
        removePage(page);
        Page previous = peekPage();
        page.onEnter();
        pageStack.push(page);
        View view = page.getView();
        container.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The first page appears without an animation, so the push listener never runs for it.
        if (previous != null)
            view.startAnimation(animations.enterAnimation);
    }

    @Override
    public void onResume() {
        Page page = peekPage();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (pageStack.size() <= 0) {
            handled = false;
        } else {
            Page page = peekPage();
            if (!page.onBackPressed()) {
                // For the last page, the page is removed and destroyed at once, with no exit
                // animation, and the activity is finished.
                if (pageStack.size() == 1) {
                    container.removeView(page.getView());
                    pageStack.pop();
                    page.onDestroy();
                    activity.finish();
                } else {
                    popPage();
                }
            }
        }
        return handled;
    }

    /**
     * Needs at least two pages. pop on an empty Stack throws, and with only one page peekPage
     * returns null for uncovered. onBackPressed calls this only when more than one page remains.
     */
    public Page popPage() {
        Page page = (Page) pageStack.pop();
        currentPage = page;
        View view = page.getView();
        view.startAnimation(animations.exitAnimation);
        container.removeView(view);
        Page uncovered = peekPage();
        uncovered.onResume();
        return page;
    }

    public Page peekPage() {
        Page page;
        if (pageStack.size() > 0)
            page = (Page) pageStack.peek();
        else
            page = null;
        return page;

    }

}
