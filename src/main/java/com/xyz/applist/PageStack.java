package com.xyz.applist;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.Stack;

/**
 * Stack of pages shown in one FrameLayout; the top of the stack is the visible page.
 */
public class PageStack extends BasePageView implements PageHost {
    private Activity activity;
    private FrameLayout container;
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

    private void removePage(Page page) {
        int size = pageStack.size();
        int i = 0;
        while (i < size) {
            Page page1 = (Page) pageStack.get(i);
            if (page1.equals(page)) {
                pageStack.remove(page1);
                container.removeView(page1.getView());
                // restart the scan after a removal
                size = pageStack.size();
                i = 0;
                continue;
            }
            i++;
        }
    }

    public void pushPage(Page page) {
        // Pushing a page already on the stack moves it to the top instead of duplicating it.
        removePage(page);
        Page page1 = peekPage();
        page.onEnter();
        pageStack.push(page);
        View view = page.getView();
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(-1, -1);
        container.addView(view, layoutparams);
        // The first page appears without an animation.
        if (page1 != null)
            view.startAnimation(animations.enterAnimation);
    }

    @Override
    public void onPause() {
        Page page = peekPage();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public boolean onBackPressed() {
        Page page;
        boolean flag;
        int i = pageStack.size();
        flag = true;
        // An empty stack returns false so the activity handles back itself.
        if (i <= 0) {
            flag = false;
        } else {
            page = peekPage();
            if (!page.onBackPressed()) {
                if (pageStack.size() == 1) {
                    container.removeView(page.getView());
                    pageStack.pop();
                    page.onDestroy();
                    // Removing the last page finishes the activity rather than leaving an empty
                    // screen.
                    activity.finish();
                } else {
                    popPage();
                }
            }
        }
        return flag;
    }

    public Page popPage() {
        // The popped page is kept in currentPage until the pop animation ends, when
        // PopAnimationListener destroys it.
        Page page = (Page) pageStack.pop();
        currentPage = page;
        View view = page.getView();
        view.startAnimation(animations.exitAnimation);
        container.removeView(view);
        Page page1 = peekPage();
        // Assumes at least one page remains; onBackPressed only calls this when the stack has two
        // or more.
        page1.onPause();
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
