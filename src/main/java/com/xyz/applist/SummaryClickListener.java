/*
 * Switches a DetailView's description between a three-line limit and no limit on each click,
 * swapping the icon between drawables 6 and 7. The expanded field is true while the three-line
 * limit holds, so the next click lifts it.
 */
package com.xyz.applist;

import android.view.View;
import android.widget.ImageView;

import com.xyz.util.DrawableUtil;

class SummaryClickListener implements View.OnClickListener {
    final DetailView owner;
    final ImageView toggleIcon;

    SummaryClickListener(DetailView d, ImageView i) {
        owner = d;
        toggleIcon = i;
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
