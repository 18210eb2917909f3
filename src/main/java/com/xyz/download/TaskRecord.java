package com.xyz.download;

/**
 * Row image of a download task; e defaults to -1, meaning total size unknown.
 */
class TaskRecord {

    public int a;
    public int f;
    public int i;

    public long e;
    public long d;
    public long k;

    public String b;
    public String c;
    public String g;
    public String h;
    public String j;

    public TaskRecord() {
        this.e = -1;
    }

}
