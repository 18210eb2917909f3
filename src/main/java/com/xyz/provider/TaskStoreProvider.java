/*
 * Creates one TaskStore, backed by PreferenceStore over the application context, on first request.
 * The singleton field is public, so code can read it without calling getInstance.
 */
package com.xyz.provider;

import android.content.Context;

import com.xyz.storage.PreferenceStore;

public class TaskStoreProvider {

    private Context appContext;

    private TaskStore store;

    public static TaskStoreProvider instance;

    private TaskStoreProvider(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized TaskStoreProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TaskStoreProvider(context);
        }
        return instance;
    }

    public synchronized TaskStore getStore() {
        if (store == null) {
            store = new PreferenceStore(appContext);
        }
        return store;
    }

}
