/*
 * Receives each chunk's size from a DownloadTask and every state it changes to.
 */
package com.xyz.download;

public interface TaskListener {

    void onProgress(DownloadTask task, long downloadedSize);

    void onStatusChanged(DownloadTask task, int status);

}
