package com.xyz.applist;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that grows to show all rows instead of scrolling, for use inside a scrolling parent.
 */
public class SquareGridView extends GridView {
    public SquareGridView(Context context) {
        super(context);
    }

    // measures with a huge AT_MOST height so every row is laid out
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 536870911 is the largest size a MeasureSpec holds, so the grid reports its full content
        // height.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
    }
}
