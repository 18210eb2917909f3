/*
 * Builds, in code, a horizontal bar holding a 72dp thumbnail, a weighted column with a title, a
 * subtitle, an info text and a star rating, and a download button on the right. The views are
 * public fields so callers can fill them or listen on them directly. setTitle and setSubtitle are
 * the only setters, and nothing in this class attaches click handling.
 */
package com.xyz.applist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;

public class DownloadBar extends LinearLayout {

    private Context context;
    public FrameLayout buttonContainer;
    public Button downloadButton;
    public TextView infoView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public TextView titleView;

    public DownloadBar(Context context) {
        super(context);
        this.context = context;
        Drawable drawable = DrawableUtil.getDrawable(context, 33);
        DrawableUtil.combine(new ColorDrawable(Color.WHITE), drawable);
        setBackgroundDrawable(drawable);
        int vertical = DisplayUtil.dip2px(context, 12);
        int horizontal = DisplayUtil.dip2px(context, 8);
        // The padding is 8dp on the left and right and 12dp on the top and bottom, so children
        // never touch the bar's edges.
        setPadding(horizontal, vertical, horizontal, vertical);
        thumbnailView = new ImageView(context);
        // FIT_XY stretches any thumbnail to fill the fixed 72x72dp square, ignoring its aspect
        // ratio.
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 72), DisplayUtil.dip2px(context, 72));
        layoutparams.rightMargin = DisplayUtil.dip2px(context, 5);
        layoutparams.gravity = Gravity.CENTER;
        addView(thumbnailView, layoutparams);
        // The order of these two calls fixes the left-to-right order: thumbnail, then info column,
        // then button.
        buildInfoLayout();
        buildButtonLayout();
    }

    private void buildInfoLayout() {
        LinearLayout infoColumn = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.leftMargin = DisplayUtil.dip2px(context, 5);
        // Weight 1 on a WRAP_CONTENT column gives it all the width the thumbnail and button leave,
        // which pushes the button to the right edge.
        layoutparams.weight = 1.0F;
        addView(infoColumn, layoutparams);
        infoColumn.setOrientation(VERTICAL);
        layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.topMargin = layoutparams.bottomMargin = DisplayUtil.dip2px(context, 5);
        titleView = new TextView(context);
        titleView.setTextSize(18.0F);
        titleView.setTextColor(Color.WHITE);
        infoColumn.addView(titleView, layoutparams);
        layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.topMargin = layoutparams.bottomMargin = DisplayUtil.dip2px(context, 5);
        // The subtitle and info texts share one horizontal row, separated by the subtitle's 5dp
        // right margin.
        LinearLayout subtitleRow = new LinearLayout(context);
        infoColumn.addView(subtitleRow, layoutparams);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.rightMargin = DisplayUtil.dip2px(context, 5);
        subtitleRow.addView(subtitleView, subtitleParams);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        subtitleRow.addView(infoView);
        layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.topMargin = layoutparams.bottomMargin = DisplayUtil.dip2px(context, 5);
        // The bar's rating is fixed at 10 here and held only in a local variable, so no member can
        // change it later.
        RatingBar ratingbar = new RatingBar(context, RatingBar.STYLE_STAR);
        ratingbar.setRating(10);
        infoColumn.addView(ratingbar, layoutparams);
    }

    private void buildButtonLayout() {
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonContainer = new FrameLayout(context);
        addView(buttonContainer, layoutparams);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.leftMargin = DisplayUtil.dip2px(context, 2);
        buttonParams.rightMargin = DisplayUtil.dip2px(context, 2);
        buttonParams.gravity = Gravity.CENTER;
        downloadButton = new Button(context);
        int horizontal = DisplayUtil.dip2px(context, 5);
        int vertical = DisplayUtil.dip2px(context, 3);
        downloadButton.setPadding(horizontal, vertical, horizontal, vertical);
        // Both minimums are cleared because TextView.setMinHeight and View.setMinimumHeight are
        // separate limits. Either one left at the style default would keep the button taller than
        // its 3dp padding and text need.
        downloadButton.setMinHeight(0);
        downloadButton.setMinimumHeight(0);
        downloadButton.setBackgroundDrawable(DrawableUtil.getDrawable(context, 1));
        downloadButton.setText("下载");
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setGravity(Gravity.CENTER);
        buttonContainer.addView(downloadButton, buttonParams);
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }

    public void setSubtitle(String s) {
        subtitleView.setText(s);
    }
}
