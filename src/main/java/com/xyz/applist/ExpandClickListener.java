/*
 * Switches a DetailView's description between a three-line limit and no limit on each click,
 * showing drawable 7 while the text is open and drawable 6 while it is limited.
 */
package com.xyz.applist;

import android.view.View;
import android.widget.ImageView;

import com.xyz.util.DrawableUtil;

class ExpandClickListener implements View.OnClickListener {
    final DetailView owner;
    final ImageView toggleIcon;

    ExpandClickListener(DetailView view, ImageView imageview) {
        owner = view;
        toggleIcon = imageview;
        // Starts true to match the three lines set in buildDescriptionSection; while it is true,
        // the next click opens the text.
        expanded = true;
    }

    boolean expanded;

    @Override
    public void onClick(View view) {
        if (expanded) {
            // a large line count lifts the three-line limit
            owner.descriptionView.setMaxLines(Integer.MAX_VALUE);
            toggleIcon.setImageDrawable(DrawableUtil.getDrawable(owner.activity, 7));
            expanded = false;
        } else {
            owner.descriptionView.setMaxLines(3);
            toggleIcon.setImageDrawable(DrawableUtil.getDrawable(owner.activity, 6));
            expanded = true;
        }
    }
}
