/*
 * Lifecycle callbacks and a root view that PageStack drives for each screen.
 */
package com.xyz.applist;

import android.view.View;

public interface Page {
    void onEnter();

    void onResume();

    View getView();

    boolean onBackPressed();

    void onDestroy();

    void onPause();
}
