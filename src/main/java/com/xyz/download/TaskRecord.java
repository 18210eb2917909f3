package com.xyz.download;

/**
 * Row image of a download task; totalBytes defaults to -1, meaning total size unknown.
 */
class TaskRecord {

    public int id;
    public int state;
    public int mode;

    public long totalBytes;
    public long downloadedBytes;
    public long createdTime;

    public String url;
    public String path;
    public String etag;
    public String lastModified;
    public String tag;

    public TaskRecord() {
        this.totalBytes = -1;
    }

}
