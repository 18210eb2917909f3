package com.xyz.applist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;

/**
 * Horizontal row: thumbnail, title/subtitle/info/rating column, then a download button.
 */
public class DownloadBar extends LinearLayout {

    private Context context;
    public FrameLayout buttonContainer;
    public Button downloadButton;
    public TextView infoView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public TextView titleView;

    public DownloadBar(Context context1) {
        super(context1);
        context = context1;
        Drawable drawable = DrawableUtil.getDrawable(context, 33);
        // The combined result is discarded, so only the plain drawable becomes the background.
        DrawableUtil.combine(new ColorDrawable(-1), drawable);
        setBackgroundDrawable(drawable);
        int i = DisplayUtil.dip2px(context, 12);
        int j = DisplayUtil.dip2px(context, 8);
        // 8dp horizontal and 12dp vertical padding.
        setPadding(j, i, j, i);
        thumbnailView = new ImageView(context1);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 72), DisplayUtil.dip2px(context, 72));
        layoutparams.rightMargin = DisplayUtil.dip2px(context, 5);
        // Gravity 17 is CENTER.
        layoutparams.gravity = 17;
        addView(thumbnailView, layoutparams);
        buildInfoLayout();
        buildButtonLayout();
    }

    private void buildInfoLayout() {
        LinearLayout linearlayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -2);
        layoutparams.leftMargin = DisplayUtil.dip2px(context, 5);
        // Weight 1 lets the info column absorb the free width so the button stays at the right
        // edge.
        layoutparams.weight = 1.0F;
        addView(linearlayout, layoutparams);
        // 1 is VERTICAL.
        linearlayout.setOrientation(1);
        layoutparams = new LinearLayout.LayoutParams(-2, -2);
        layoutparams.topMargin = layoutparams.bottomMargin = DisplayUtil.dip2px(context, 5);
        titleView = new TextView(context);
        titleView.setTextSize(18.0F);
        titleView.setTextColor(-1);
        linearlayout.addView(titleView, layoutparams);
        layoutparams = new LinearLayout.LayoutParams(-2, -2);
        layoutparams.topMargin = layoutparams.bottomMargin = DisplayUtil.dip2px(context, 5);
        LinearLayout linearlayout1 = new LinearLayout(context);
        linearlayout.addView(linearlayout1, layoutparams);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(-1);
        LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-2, -2);
        layoutparams1.rightMargin = DisplayUtil.dip2px(context, 5);
        linearlayout1.addView(subtitleView, layoutparams1);
        infoView = new TextView(context);
        infoView.setTextColor(-1);
        linearlayout1.addView(infoView);
        layoutparams = new LinearLayout.LayoutParams(-2, -2);
        layoutparams.topMargin = layoutparams.bottomMargin = DisplayUtil.dip2px(context, 5);
        RatingBar ratingbar = new RatingBar(context, RatingBar.STYLE_STAR);
        // The rating is fixed and not bound to any data.
        ratingbar.setRating(10);
        linearlayout.addView(ratingbar, layoutparams);
    }

    private void buildButtonLayout() {
        // Full height lets the button center vertically inside its container.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -1);
        buttonContainer = new FrameLayout(context);
        addView(buttonContainer, layoutparams);
        android.widget.FrameLayout.LayoutParams layoutparams1 = new android.widget.FrameLayout.LayoutParams(-2, -2);
        layoutparams1.leftMargin = DisplayUtil.dip2px(context, 2);
        layoutparams1.rightMargin = DisplayUtil.dip2px(context, 2);
        layoutparams1.gravity = 17;
        downloadButton = new Button(context);
        int i = DisplayUtil.dip2px(context, 5);
        int j = DisplayUtil.dip2px(context, 3);
        downloadButton.setPadding(i, j, i, j);
        // Both minimums are cleared so the small padding alone decides the button height.
        downloadButton.setMinHeight(0);
        downloadButton.setMinimumHeight(0);
        downloadButton.setBackgroundDrawable(DrawableUtil.getDrawable(context, 1));
        downloadButton.setText("下载");
        downloadButton.setTextColor(-1);
        downloadButton.setGravity(17);
        buttonContainer.addView(downloadButton, layoutparams1);
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }

    public void setSubtitle(String s) {
        subtitleView.setText(s);
    }
}
