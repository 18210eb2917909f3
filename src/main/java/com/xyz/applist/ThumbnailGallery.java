/*
 * A Gallery that draws a row of page dots over its bottom edge and turns each fling into a
 * one-item step. draw paints the children first and the dots after, so the dots lie on top.
 * setIndicatorBitmaps must supply both bitmaps, or no dots are drawn.
 */
package com.xyz.applist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ThumbnailGallery extends Gallery {
    private Bitmap unselectedDot;
    private Context context;
    /**
     * WRAP_CONTENT when no width is given.
     */
    private int itemWidth = LayoutParams.WRAP_CONTENT;
    private Bitmap selectedDot;

    public ThumbnailGallery(Context context, int width) {
        this(context, null);
        itemWidth = width;
        this.context = context;
    }

    public ThumbnailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Both bitmaps are placed using the unselected dot's size, with 10px gaps, centred across the
     * width and 10px above the bottom. For a 480px-wide gallery with 5 dots 12px wide: x = (480 -
     * 60 - 40) / 2 = 190, and the dots start at 190, 212, 234, 256 and 278.
     */
    private void drawIndicators(Canvas canvas) {
        int count = getAdapter().getCount();
        if (count <= 0) return;
        if (unselectedDot == null || selectedDot == null) return;
        int w = unselectedDot.getWidth();
        int h = unselectedDot.getHeight();
        int pos = getSelectedItemPosition();
        int x = (getWidth() - count * w - (count - 1) * 10) / 2;
        int y = getHeight() - h - 10;
        int i = 0;
        while (i < count) {
            if (i != pos) {
                canvas.drawBitmap(unselectedDot, x, y, null);
            } else {
                canvas.drawBitmap(selectedDot, x, y, null);
            }
            x += w + 10;
            i++;
        }
    }

    private boolean isSwipeRight(MotionEvent down, MotionEvent up) {
        return up.getX() > down.getX();
    }

    public void setIndicatorBitmaps(Bitmap unselected, Bitmap selected) {
        unselectedDot = unselected;
        selectedDot = selected;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawIndicators(canvas);
    }

    /**
     * Instead of a momentum scroll, each fling sends one D-pad key press, which moves exactly one
     * item; a swipe to the right goes to the previous item.
     */
    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        int keyCode;
        if (isSwipeRight(down, up)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return true;
    }
}
