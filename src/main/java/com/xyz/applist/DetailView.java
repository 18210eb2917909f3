/*
 * Builds an app detail screen in code for one DownloadTask and keeps its live parts in step with
 * the page lifecycle. The constructor stacks a title bar and a header row, then a weighted
 * ScrollView holding the screenshot strip, the description card and the comments panel, then a
 * bottom DownloadProgressView, and finally fills the header from the task. A screenshot tap
 * arrives at onScreenshotClick and opens a full-screen ThumbnailGallery overlay;
 * GalleryDismissListener and closeGalleryIfShown take it down again, and galleryShown records
 * which state the view is in. pauseUpdates and resumeUpdates detach and reattach the action bar,
 * the banner and the strip's images.
 */
package com.xyz.applist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xyz.adapter.ScreenshotAdapter;
import com.xyz.helper.DownloadFiles;
import com.xyz.image.ImageLoader;
import com.xyz.image.ImageRequestType;
import com.xyz.model.DownloadTask;
import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;
import com.xyz.util.StringResources;
import com.xyz.widget.ActionBar;
import com.xyz.widget.CommentsPanel;
import com.xyz.widget.DownloadProgressView;
import com.xyz.widget.ScreenshotListener;
import com.xyz.widget.ScreenshotStrip;

public class DetailView extends FrameLayout implements ScreenshotListener {
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private CommentsPanel bottomPanel;
    private DownloadProgressView adBanner;
    private ActionBar actionBar;
    private ImageLoader imageLoader;
    private Bitmap dotSelected;
    private Bitmap dotUnselected;
    private ThumbnailGallery galleryView;
    private ImageView iconView;
    /**
     * True only between showGallery and hideGallery; closeGalleryIfShown reads it to decide
     * whether there is an overlay to remove.
     */
    private boolean galleryShown = false;
    /**
     * Package-private so that ExpandClickListener and SummaryClickListener can fetch drawables
     * through it.
     */
    Activity activity;
    private DownloadTask item;
    private ScrollView scrollView;
    private TextView sizeView;
    private RatingBar ratingView;
    private ScreenshotAdapter galleryAdapter;
    private TextView titleView;
    ScreenshotStrip relatedView;
    private TextView authorView;
    /**
     * Package-private because the expand listeners change its line limit directly.
     */
    TextView descriptionView;

    public DetailView(Activity activity, DownloadTask item) {
        super(activity);
        this.activity = activity;
        this.item = item;
        imageLoader = ImageLoader.getInstance(activity);
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(241, 241, 241));
        // rootLayout is a vertical column, and its children appear in the order they are added, so
        // the builder calls below must keep this order.
        addView(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The title bar and header go straight into rootLayout, above the scroll area, so they
        // stay fixed while the content scrolls.
        buildTitleBar();
        buildImageSection();
        scrollView = new ScrollView(this.activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the ScrollView take whatever height the header rows and the banner added
        // later leave free, which keeps the banner below it rather than pushed off screen.
        lp.weight = 1;
        rootLayout.addView(scrollView, lp);
        contentLayout = new LinearLayout(this.activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single direct child, so every scrolling section goes into
        // contentLayout instead.
        scrollView.addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // These three sections need contentLayout and appear inside the scroll area in this order.
        // The banner is added after them but into rootLayout, so it follows the ScrollView.
        buildRelatedSection();
        buildDescriptionSection();
        buildBottomPanel();
        buildAdSection();

        // Runs last because it writes into iconView, titleView, authorView, sizeView and
        // ratingView, which buildImageSection creates.
        bindData();
    }

    /**
     * Values up to 1024 are rounded up and get a K suffix. Larger values are divided by 1024 and
     * cut to two decimals, not rounded, and get an M suffix. For 1500: 1500 / 1024 = 1.4648, times
     * 100 = 146.48, cast to 146, divided by 100 = 1.46, giving 1.46M. An input of 300.2 gives
     * 301K, and exactly 1024 gives 1024K.
     */
    private String formatSize(float size) {
        return size > 1024 ? (int) (size / 1024 * 100) / 100.0F + "M" : (int) (Math.ceil(size)) + "K";
    }

    /**
     * Opens the screenshot overlay over the whole view at the given position and sets
     * galleryShown.
     */
    private void showGallery(int pos) {
        // The gallery is created on first use only and then reused, so the indicator bitmaps and
        // the dismiss listener are set once along with it.
        if (galleryView == null) {
            galleryView = new ThumbnailGallery(activity, LayoutParams.MATCH_PARENT);
            galleryView.setSpacing(10);
            galleryView.setUnselectedAlpha(1.1F);
            galleryView.setBackgroundColor(0xd0000000);
            galleryView.setPadding(0, DisplayUtil.dip2px(activity, 10), 0, DisplayUtil.dip2px(activity, 20));
            dotSelected = DrawableUtil.getBitmap(activity, 18);
            dotUnselected = DrawableUtil.getBitmap(activity, 19);
            // ThumbnailGallery takes the unselected dot first, then the selected one.
            galleryView.setIndicatorBitmaps(dotUnselected, dotSelected);
            galleryView.setOnItemClickListener(new GalleryDismissListener(this));
        }
        // The gallery is attached as a full-size child above rootLayout. It must be detached by
        // hideGallery before the next call, since a View can have only one parent.
        addView(galleryView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        galleryView.setFadingEdgeLength(0);
        // The adapter is also built once per view and kept for later openings.
        if (galleryAdapter == null)
            galleryAdapter = new ScreenshotAdapter(item, activity);

        galleryView.setAdapter(galleryAdapter);
        // pos comes from the strip tap, so the gallery opens on the tapped screenshot.
        galleryView.setSelection(pos);
        galleryShown = true;
    }

    /**
     * Adds a 45dp blue bar with the task title centred on one line, ellipsized at the end when it
     * is too long.
     */
    private void buildTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(activity);
        titleBar.setBackgroundColor(Color.rgb(14, 167, 209));
        int h = DisplayUtil.dip2px(activity, 45);
        rootLayout.addView(titleBar, LayoutParams.MATCH_PARENT, h);
        TextView tv = new TextView(activity);
        RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp2.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setTextColor(0xff6a6a6a);
        tv.setText(item.title);
        tv.setTextSize(18.0F);
        tv.setSingleLine();
        tv.setTextColor(Color.WHITE);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        titleBar.addView(tv, llp2);
        // A 2px darker blue strip under the bar forms its bottom edge.
        LinearLayout ll = new LinearLayout(activity);
        ll.setBackgroundColor(Color.rgb(5, 132, 159));
        rootLayout.addView(ll, LayoutParams.MATCH_PARENT, 2);
    }

    /**
     * Header row under the title bar: a 60dp icon with 5dp margins, a text column with the name,
     * author and size side by side, and a rating, then the ActionBar's view, followed by a 2px
     * grey line.
     */
    private void buildImageSection() {
        LinearLayout iconLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.leftMargin = ll.rightMargin = DisplayUtil.dip2px(activity, 10);
        ll.topMargin = ll.bottomMargin = DisplayUtil.dip2px(activity, 5);
        rootLayout.addView(iconLayout, ll);
        iconView = new ImageView(activity);
        iconView.setBackgroundDrawable(DrawableUtil.getDrawable(activity, 16));
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 60), DisplayUtil.dip2px(activity, 60));
        int n = DisplayUtil.dip2px(activity, 5);
        ll2.bottomMargin = n;
        ll2.topMargin = n;
        ll2.rightMargin = n;
        ll2.leftMargin = n;
        ll2.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(iconView, ll2);
        LinearLayout ll3 = new LinearLayout(activity);
        LinearLayout.LayoutParams ll4 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the text column all the width left between the icon and the action bar,
        // which pushes the action bar to the right end.
        ll4.weight = 1;
        ll3.setOrientation(LinearLayout.VERTICAL);
        iconLayout.addView(ll3, ll4);
        titleView = new TextView(activity);
        titleView.setTextSize(18);
        LinearLayout.LayoutParams ll5 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll5.leftMargin = ll5.bottomMargin = DisplayUtil.dip2px(activity, 5);
        ll3.addView(titleView, ll5);
        LinearLayout ll8 = new LinearLayout(activity);
        LinearLayout.LayoutParams ll6 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll6.leftMargin = ll6.bottomMargin = DisplayUtil.dip2px(activity, 5);
        ll3.addView(ll8, ll6);
        authorView = new TextView(activity);
        authorView.setTextColor(0xff6a6a6a);
        authorView.setTextSize(15.0F);
        authorView.setPadding(0, 0, DisplayUtil.dip2px(activity, 5), 0);
        ll8.addView(authorView);
        sizeView = new TextView(activity);
        sizeView.setTextColor(0xff6a6a6a);
        sizeView.setTextSize(15.0F);
        ll8.addView(sizeView);
        ratingView = new RatingBar(activity, RatingBar.STYLE_LARGE);
        LinearLayout.LayoutParams ll7 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll7.leftMargin = DisplayUtil.dip2px(activity, 5);
        ll3.addView(ratingView, ll7);
        ll7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll7.gravity = Gravity.CENTER_VERTICAL;
        // ActionBar supplies its own view for the row's right end. Its registration is dropped and
        // restored by pauseUpdates and resumeUpdates.
        actionBar = new ActionBar(activity, item);
        iconLayout.addView(actionBar.getView(), ll7);
        LinearLayout ll9 = new LinearLayout(activity);
        ll9.setBackgroundColor(0x88888888);
        rootLayout.addView(ll9, LayoutParams.MATCH_PARENT, 2);
    }

    /**
     * The strip reports taps back through onScreenshotClick, because this view registers itself as
     * the strip's listener.
     */
    private void buildRelatedSection() {
        relatedView = new ScreenshotStrip(activity, item);
        relatedView.setListener(this);
        contentLayout.addView(relatedView);
    }

    /**
     * Builds a white card with grey borders, a titled heading, a divider, the description text and
     * a right-aligned toggle arrow.
     */
    private void buildDescriptionSection() {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll2.leftMargin = DisplayUtil.dip2px(activity, 7);
        ll2.rightMargin = DisplayUtil.dip2px(activity, 7);
        contentLayout.addView(ll, ll2);
        LinearLayout ll3 = new LinearLayout(activity);
        ll3.setBackgroundColor(0x88888888);
        // addView(view, width, height) adds a 1px-wide, full-height grey strip. One strip on each
        // side of the card draws its left and right borders.
        ll.addView(ll3, 1, LayoutParams.MATCH_PARENT);
        LinearLayout card = new LinearLayout(activity);
        card.setBackgroundColor(Color.WHITE);
        card.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ll4 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        ll4.weight = 1;
        ll.addView(card, ll4);
        ll3 = new LinearLayout(activity);
        ll3.setBackgroundColor(0x88888888);
        ll.addView(ll3, 1, LayoutParams.MATCH_PARENT);
        ll3 = new LinearLayout(activity);
        ll3.setBackgroundColor(0x88888888);
        // A 1px grey line across the top of the card; the matching bottom line is added at the end
        // of this method.
        card.addView(ll3, LayoutParams.MATCH_PARENT, 1);
        ll3 = new LinearLayout(activity);
        TextView tv = new TextView(activity);
        int i = DisplayUtil.dip2px(activity, 15);
        int j = DisplayUtil.dip2px(activity, 5);
        tv.setPadding(i, j, i, j);
        tv.setText(StringResources.get(202));
        tv.setTextSize(18.0F);
        tv.setTextColor(Color.BLACK);
        ll3.addView(tv);
        card.addView(ll3, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll3 = new LinearLayout(activity);
        ll3.setBackgroundColor(Color.rgb(198, 198, 198));
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        llp1.leftMargin = llp1.rightMargin = DisplayUtil.dip2px(activity, 15);
        card.addView(ll3, llp1);
        ll3 = new LinearLayout(activity);
        card.addView(ll3, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionView = new TextView(activity);
        descriptionView.setTextSize(15.0F);
        descriptionView.setLineSpacing(DisplayUtil.dip2px(activity, 5), 1.0F);
        descriptionView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp2.topMargin = DisplayUtil.dip2px(activity, 5);
        llp2.leftMargin = llp2.rightMargin = DisplayUtil.dip2px(activity, 15);
        ll3.addView(descriptionView, llp2);
        // The text starts limited to three lines; the shared listener below lifts the limit and
        // restores it.
        descriptionView.setMaxLines(3);
        descriptionView.setText(DisplayUtil.formatText(item.description));
        RelativeLayout moreLayout = new RelativeLayout(activity);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp3.bottomMargin = DisplayUtil.dip2px(activity, 7);
        card.addView(moreLayout, llp3);
        ImageView arrowView = new ImageView(activity);
        // Drawable 6 goes with the three-line state; ExpandClickListener swaps it for 7 when the
        // limit is lifted.
        arrowView.setImageDrawable(DrawableUtil.getDrawable(activity, 6));
        RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llp4.rightMargin = DisplayUtil.dip2px(activity, 10);
        moreLayout.addView(arrowView, llp4);
        // The arrow and the text share one listener, so one expanded flag keeps both in step.
        ExpandClickListener expandListener = new ExpandClickListener(this, arrowView);
        arrowView.setOnClickListener(expandListener);
        descriptionView.setOnClickListener(expandListener);
        ll3 = new LinearLayout(activity);
        ll3.setBackgroundColor(0x88888888);
        card.addView(ll3, LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * CommentsPanel supplies its own view, placed last in the scroll content with 7dp side margins
     * and 5dp vertical margins; resumeUpdates refreshes it.
     */
    private void buildBottomPanel() {
        bottomPanel = new CommentsPanel(activity, item);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = DisplayUtil.dip2px(activity, 7);
        llp.rightMargin = DisplayUtil.dip2px(activity, 7);
        llp.bottomMargin = DisplayUtil.dip2px(activity, 5);
        llp.topMargin = DisplayUtil.dip2px(activity, 5);
        contentLayout.addView(bottomPanel.getView(), llp);
    }

    /**
     * The banner is added to rootLayout after the ScrollView, so it sits below the scroll area at
     * the bottom of the screen.
     */
    private void buildAdSection() {
        adBanner = new DownloadProgressView(activity, item);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.BOTTOM;
        rootLayout.addView(adBanner, ll);
    }

    /**
     * Starts the icon load with both the remote URL and a local path from DownloadFiles, then
     * fills the header texts from the task.
     */
    private void bindData() {
        imageLoader.load(iconView, item.iconUrl, DownloadFiles.getIconPath(item), null,
                ImageRequestType.Type_icon);
        setTitle(item.name);
        setAuthor(item.author);
        setFileSize(item.size);
        float rating = 5.5F;
        setRating(rating);
    }

    /**
     * Called by GalleryDismissListener and closeGalleryIfShown. It removes the overlay, restarts
     * updates through resumeUpdates, then clears the flag.
     */
    final void hideGallery() {
        removeView(galleryView);
        resumeUpdates();
        galleryShown = false;
    }

    /**
     * Undoes pauseUpdates by re-registering the action bar and banner and reloading the strip's
     * images. It also refreshes the comments panel, which pauseUpdates leaves alone.
     */
    public void resumeUpdates() {
        actionBar.register();
        relatedView.loadImages();
        adBanner.register();
        bottomPanel.refresh();
    }

    public void setRating(float f) {
        ratingView.setRating(10);
    }

    @Override
    public void onScreenshotClick(int position) {
        showGallery(position);
    }

    /**
     * Shows the size through formatSize; for example, 2048 becomes 2.0M.
     */
    public void setFileSize(long l) {
        sizeView.setText(formatSize(l));
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }

    /**
     * Unregisters the action bar and banner and clears the strip's images; resumeUpdates reverses
     * this.
     */
    public void pauseUpdates() {
        actionBar.unregister();
        adBanner.unregister();
        relatedView.clearImages();
    }

    public void setAuthor(String s) {
        authorView.setText(s);
    }

    /**
     * Returns true after closing an open gallery and false when none was shown, so the caller can
     * tell whether this call handled the event.
     */
    public boolean closeGalleryIfShown() {
        if (galleryShown) {
            hideGallery();
            return true;
        } else {
            return false;
        }
    }
}
