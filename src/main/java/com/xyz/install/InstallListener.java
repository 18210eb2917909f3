/*
 * Callback that PackageInstallReceiver invokes on each registered listener after it handles an
 * install.
 */
package com.xyz.install;

import android.content.Context;

import com.xyz.model.DownloadTask;

public interface InstallListener {
    void onInstalled(Context context, DownloadTask task);
}
