/*
 * Creates one Probe, backed by FileKeyValueStore over the application context, on first request
 * behind a process-wide singleton. Both steps are synchronized, so concurrent first calls share
 * one instance.
 */
package com.xyz.provider;

import android.content.Context;

import com.xyz.storage.FileKeyValueStore;

public class ProbeProvider {

    private static ProbeProvider instance;

    private Context appContext;

    private Probe probe;

    private ProbeProvider(Context c) {
        appContext = c.getApplicationContext();
    }

    public static synchronized ProbeProvider getInstance(Context c) {
        if (instance == null) {
            instance = new ProbeProvider(c);
        }
        return instance;
    }

    public synchronized Probe getProbe() {
        if (probe == null) {
            probe = new FileKeyValueStore(appContext);
        }
        return probe;
    }

}
