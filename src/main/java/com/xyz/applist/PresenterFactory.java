/*
 * Process-wide singleton that hands out one AppCard page per DownloadTask, cached in a HashMap
 * keyed by the task, so lookups depend on DownloadTask's equals and hashCode. getPresenter creates
 * and caches a card on the first request. findPresenter only looks up and returns null when no
 * card exists yet.
 */
package com.xyz.applist;

import android.app.Activity;

import com.xyz.model.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class PresenterFactory {

    private Activity activity;
    private PageHost host;
    private Map presenters;

    public static PresenterFactory instance;

    private PresenterFactory(Activity a, PageHost h) {
        activity = a;
        host = h;
        presenters = new HashMap();
    }

    /**
     * Only the first call's activity and host are kept; later calls return that same instance and
     * ignore their arguments.
     */
    public static PresenterFactory getInstance(Activity a, PageHost h) {
        if (instance == null)
            instance = new PresenterFactory(a, h);
        return instance;
    }

    public Page getPresenter(DownloadTask item) {
        Page page;
        if (presenters.containsKey(item))
            page = (Page) presenters.get(item);
        else {
            page = new AppCard(activity, item);
            presenters.put(item, page);
        }
        return page;
    }

    public Page findPresenter(DownloadTask item) {
        Page page;
        if (presenters.containsKey(item))
            page = (Page) presenters.get(item);
        else {
            page = null;
        }
        return page;
    }

}
