/*
 * Download-or-open button for one model DownloadTask: a thin line above a centered button whose
 * row holds an icon and a text label. refreshState picks the label by checking, in order, whether
 * the package is installed, whether an .apk file for the task exists, and the state of the
 * DownloadManager task with the same URL, to which it attaches statusListener. Later download
 * changes flow DownloadListener → handler → ProgressHandler → the show methods. Install events
 * arrive through onInstalled after register() adds the view to PackageInstallReceiver's static
 * list, which keeps it until unregister().
 */
package com.xyz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xyz.download.DownloadManager;
import com.xyz.download.TaskListener;
import com.xyz.helper.DownloadFiles;
import com.xyz.install.InstallListener;
import com.xyz.install.PackageInstallReceiver;
import com.xyz.model.DownloadTask;
import com.xyz.util.DisplayUtil;
import com.xyz.util.DrawableUtil;
import com.xyz.util.StringResources;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DownloadProgressView extends FrameLayout implements InstallListener {

    /**
     * Package-private so the helper listeners in this package can read them.
     */
    Context context;
    DownloadTask task;
    /**
     * Created with Handler's no-argument constructor, so it posts to the looper of the thread that
     * builds the view, which must have one.
     */
    Handler handler = new ProgressHandler(this);
    /**
     * Field initializers run before the constructor body, so this exists when refreshState
     * attaches it.
     */
    TaskListener statusListener = new DownloadListener(this);

    private LinearLayout button;
    private ImageView icon;
    private TextView label;

    public DownloadProgressView(Context context, DownloadTask task) {
        super(context); 
        this.context = context;
        this.task = task;
        buildLayout();
        // Without a task, only the default layout is shown.
        if (task != null) {
            refreshState();
        }
    }
    
    final void setProgress(int progress) {
        icon.setVisibility(View.GONE);
        // Progress 42 shows string 205 followed by "42%".
        label.setText(StringResources.get(205) + String.valueOf(progress) + "%");
    }

    final void showDownloaded() {
        icon.setVisibility(View.GONE);
        label.setText(StringResources.get(204));
    }

    final void showFailed() {
        icon.setVisibility(View.GONE);
        label.setText(DisplayUtil.toText(new byte[]{}));
    }

    private void buildLayout() {
        // Alpha 0, so the view itself is transparent.
        setBackgroundColor(0x00ffffff);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        {
            LinearLayout line = new LinearLayout(context);
            line.setBackgroundColor(0x88888888);
            // A 2-pixel, half-transparent gray separator across the full width.
            linearLayout.addView(line, LayoutParams.MATCH_PARENT, 2);
        }

        {
            button = new LinearLayout(context);
            StateListDrawable background = DrawableUtil.createStateList(
                    DrawableUtil.getDrawable(context, 11),
                    DrawableUtil.getDrawable(context, 10));
            button.setBackgroundDrawable(background);
            button.setEnabled(true);
            // Clicks go to ButtonClickListener, which reads this view's fields at click time.
            button.setOnClickListener(new ButtonClickListener(this));

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are given in dp and converted to pixels: 40 on each side, 7 above and below.
            llp.leftMargin = DisplayUtil.dip2px(context, 40);
            llp.rightMargin = DisplayUtil.dip2px(context, 40);
            llp.topMargin = llp.bottomMargin = DisplayUtil.dip2px(context, 7);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            linearLayout.addView(button, llp);
        }

        {
            LinearLayout innerLine = new LinearLayout(context);
            innerLine.setGravity(Gravity.CENTER);

            icon = new ImageView(context);
            // Every show method sets the icon GONE and nothing shows it again, so it is visible
            // only until the first state is shown.
            icon.setImageDrawable(DrawableUtil.getDrawable(context, 17));
            innerLine.addView(icon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            label = new TextView(context);
            label.setText(StringResources.get(200));
            label.setTextSize(22f);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.leftMargin = DisplayUtil.dip2px(context, 5);
            innerLine.addView(label, llp);

            LinearLayout.LayoutParams inlp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            inlp.gravity = Gravity.CENTER;
            inlp.topMargin = DisplayUtil.dip2px(context, 5);
            inlp.bottomMargin = DisplayUtil.dip2px(context, 5);
            inlp.leftMargin = inlp.rightMargin = DisplayUtil.dip2px(context, 30);

            // The icon-and-label row lives inside the button, so taps on it reach the click
            // listener.
            button.addView(innerLine, inlp);
        }
    }

    private void refreshState() {
        // An installed package wins over any file or download state.
        if (DisplayUtil.isInstalled(context, task.packageName)) {
            showOpenButton();
            return;
        }

        File file = DownloadFiles.getTaskFile(task);
        // A null file leaves the label as is; an existing .apk means downloaded; otherwise the
        // download list decides.
        if (null != file) {
            if (file.isFile() && file.getPath().endsWith(".apk")) {
                showDownloaded();
                return;
            }
        } else {
            return;
        }

        List<com.xyz.download.DownloadTask> tasks = DownloadManager.peekInstance().getTasks();
        com.xyz.download.DownloadTask download = null;
        // Takes the first listed task whose URL equals the model's URL.
        for (Iterator<com.xyz.download.DownloadTask> iterator = tasks.iterator(); iterator.hasNext();) {
            com.xyz.download.DownloadTask listed = iterator.next();
            if (listed.getUrl().equals(task.url)) {
                download = listed;
                break;
            }
        }
        if (null != download) {
            // Attached so later state and progress changes reach DownloadListener.
            download.addListener(statusListener);
            int state = download.getState();
            // States outside 0 to 5 leave the label unchanged.
            switch (state) {
                case 1:
                    showPending();
                    break;
                case 3:
                case 5:
                    showFailed();
                    break;
                case 4:
                    showDownloaded();
                    break;
                case 0:
                case 2:
                    long downloaded = download.getDownloadedBytes();
                    long total = download.fetchTotalBytes();
                    // Example: 512 of 2048 bytes shows 25; below zero shows 0 and above 100 shows
                    // 99.
                    int progress = (int) (downloaded * 100 / total);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 99;
                    }

                    setProgress(progress);
                    break;
            }
        }
    }
    
    private void showOpenButton() {
        icon.setVisibility(View.GONE);
        label.setText(StringResources.get(206));
    }

    final void showPending() {
        icon.setVisibility(View.GONE);
        label.setText(DisplayUtil.toText(new byte[]{}));
    }

    /**
     * Refreshing here picks up changes made while the view was not registered.
     */
    public void register() {
        PackageInstallReceiver.addListener(this);
        refreshState();
    }

    public void unregister() {
        PackageInstallReceiver.removeListener(this);
    }

    @Override
    public void onInstalled(Context context, DownloadTask t) {
        // Only events for this view's task, as decided by DownloadTask.equals, trigger a refresh.
        if (t.equals(task)) {
            refreshState();
        }
    }
}
