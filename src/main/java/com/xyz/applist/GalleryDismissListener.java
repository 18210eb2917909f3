/*
 * Closes the DetailView's screenshot overlay when any of its items is tapped, whatever the
 * position.
 */
package com.xyz.applist;

import android.view.View;
import android.widget.AdapterView;

class GalleryDismissListener implements AdapterView.OnItemClickListener {
    final DetailView owner;

    GalleryDismissListener(DetailView view) {
        owner = view;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        owner.hideGallery();
    }
}
