/*
 * Runs one download from a URL to a file, driven by callbacks from its DownloadSession and kept in
 * step with DownloadManager. A new task sets its request headers in prepare. start hands it to the
 * manager, whose dispatcher runs the session, and onStateChanged receives the outcome. On a 200
 * response it moves to state 2, and writeStream copies the body into a temporary file beside the
 * target. Every state change goes through setState, which writes the row (or, on finish, removes
 * the task) and then tells each TaskListener. In mode 1 the download resumes from the temporary
 * file's length.
 */
package com.xyz.download;

import android.content.Context;

import com.xyz.net.DownloadListener;
import com.xyz.net.DownloadSession;
import com.xyz.net.Downloader;
import com.xyz.net.RequestUrl;
import com.xyz.util.StringResources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask implements DownloadListener {

    /**
     * Copied from the stored record or set through setTaskId; a new task keeps 0, and equality
     * ignores it.
     */
    private int taskId;

    /**
     * Session for the current attempt; restart replaces it with a new one.
     */
    private DownloadSession response;

    /**
     * Taken from DownloadManager.peekInstance, so the manager must exist before any task is built.
     */
    private DownloadManager manager;

    // 0 idle, 1 queued, 2 downloading, 4 finished, 5 failed
    private int state;

    /**
     * Copy-on-write, so listeners can be notified while another thread registers one.
     */
    private List listeners;

    private int maxRetries = 3;

    private String etag;

    private String url;

    private String lastModified;

    private File file;

    private String tag;

    /**
     * -1 means the total size is not known yet; fetchTotalBytes fills it in from the response.
     */
    private long totalBytes;

    private long downloadedBytes;

    /**
     * Buffered wrapper around the session's body, set when a 200 response arrives.
     */
    private BufferedInputStream input;

    /**
     * 1 asks to resume from the temporary file's length; any other value downloads from the start.
     * writeStream drops it to 0 when the header check in mode 1 fails.
     */
    private int mode;

    /**
     * Milliseconds since the epoch; DownloadManager drops a stored task by this age.
     */
    private long createdTime;

    /**
     * Rebuilds a task from a stored row with a fresh session. Unlike the public constructor it
     * does not call prepare, so no listener or headers are set until restart.
     */
    DownloadTask(Context c, TaskRecord r) {
        this.listeners = new CopyOnWriteArrayList();
        RequestUrl url = new RequestUrl(r.url);
        this.taskId = r.id;
        this.response = new Downloader(c, url);
        this.manager = DownloadManager.peekInstance();
        this.url = r.url;
        this.file = new File(r.path);
        this.downloadedBytes = r.downloadedBytes;
        this.totalBytes = r.totalBytes;
        this.state = r.state;
        this.etag = r.etag;
        this.lastModified = r.lastModified;
        this.mode = r.mode;
        this.tag = r.tag;
        this.createdTime = r.createdTime;
    }

    /**
     * Starts in state 0 with unknown size and the current time. It reads the manager's context, so
     * DownloadManager must already exist.
     */
    public DownloadTask(String url, File file, int mode) {
        this.listeners = new CopyOnWriteArrayList();
        this.file = file;
        this.url = url;
        this.response = new Downloader(
                DownloadManager.peekInstance().context, new RequestUrl(url));
        this.totalBytes = -1;
        this.state = 0;
        this.mode = mode;
        this.createdTime = System.currentTimeMillis();
        // prepare registers this task as the session's listener and sets headers, so it must
        // follow the session's creation.
        prepare();
    }

    /**
     * Copies the body into the temporary file in 4096-byte chunks while the state stays 2, telling
     * listeners each chunk's size. Any exception ends in state 5, and the session is closed in
     * every case.
     */
    private void writeStream(InputStream input) {
        RandomAccessFile raf = null;
        try {
            File tempFile = new File(this.file.getAbsolutePath()
                    + StringResources.get(67));
            File parentFile = tempFile.getParentFile();
            // Missing parent directories are created before the file is opened.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            raf = new RandomAccessFile(tempFile, StringResources.get(89));
            if (this.mode == 1) {
                // In mode 1 the header named by StringResources 73 must equal, ignoring case, the
                // value from StringResources 72. Otherwise the task falls back to mode 0, is
                // marked failed, and the copy stops.
                String acceptRanges = (String) this.response.getResponseHeaders().get(StringResources.get(73));
                if (!StringResources.get(72).equalsIgnoreCase(acceptRanges)) {
                    this.mode = 0;
                    onError(null);
                    throw new RuntimeException(StringResources.get(77));
                }
                String contentRange = (String) this.response.getResponseHeaders().get(StringResources.get(74));
                if (contentRange != null) {
                    // The offset is read after the first six characters of the header value, up to
                    // the StringResources 75 separator. It must equal the bytes already on disk,
                    // so an offset of 1024 is accepted only when the temporary file holds 1024
                    // bytes.
                    int start = Integer.parseInt(
                            contentRange.substring(6).split(StringResources.get(75))[0]);
                    if (start != raf.length()) {
                        throw new RuntimeException(StringResources.get(76));
                    }
                    // Appending at the end keeps the bytes already on disk.
                    raf.seek(raf.length());
                } else {
                    // a whole body is written from the start
                    this.downloadedBytes = 0;
                }
            }
            byte[] bytes = new byte[4096];
            int s = 0;
            // Stops at end of stream or as soon as another thread moves the state away from 2, for
            // example cancel setting 0.
            while (this.state == 2) {
                s = input.read(bytes);
                if (s == -1) {
                    break;
                }

                raf.write(bytes, 0, s);
                // In mode 1 this starts from the offset set in prepare, so it includes bytes
                // written in earlier runs.
                this.downloadedBytes += s;
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((TaskListener) it.next()).onProgress(this, s);
                }
            }
            // Only a real end of stream renames the file and sets finished; an interrupted loop
            // keeps the temporary file.
            if (s == -1) {
                tempFile.renameTo(this.file);
                setState(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
            setState(5);
        } finally {
            // The file handle is closed before the stream, whose close may fail.
            if (input != null) {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    input.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            this.response.close();
        }
    }

    /**
     * The exception is not kept; the only effect is state 5.
     */
    private void onError(Exception e) {
        setState(5);
    }

    /**
     * Does nothing when file or URL is null. In mode 1 it sets the header named by StringResources
     * 70 to the StringResources 69 prefix, the local length and a dash: with 500 bytes on disk
     * that is the prefix then "500-". Other modes use a fixed value and reset downloadedBytes to
     * 0.
     */
    private void prepare() {
        if (this.file != null && this.url != null) {
            this.response.setListener(this);
            if (this.mode == 1) {
                long localLength = localFileLength();
                this.downloadedBytes = (int) localLength;
                this.response.getRequest().setHeader(StringResources.get(70),
                        StringResources.get(69) + localLength + "-");
            } else {
                this.downloadedBytes = 0;
                this.response.getRequest().setHeader(StringResources.get(70),
                        StringResources.get(71));
            }
            this.manager = DownloadManager.peekInstance();
        }
    }

    /**
     * Builds a new session because writeStream closed the old one. Headers and listener are set on
     * the new session, and the state becomes 1 before the manager resubmits it.
     */
    private void restart() {
        this.response = new Downloader(
                DownloadManager.peekInstance().context, new RequestUrl(this.url));
        applyHeaders();
        prepare();
        setState(1);
        this.manager.refreshTask(this);
    }

    /**
     * Length of the temporary file, or 0 when it is missing or not a regular file.
     */
    private long localFileLength() {
        File localFile = new File(this.file.getAbsoluteFile()
                + StringResources.get(67));
        return localFile.exists() && localFile.isFile() ? localFile.length() : 0;
    }

    /**
     * Sets fixed request headers from StringResources plus the same StringResources 70 value as
     * prepare; restart then calls prepare, which sets that value again.
     */
    private void applyHeaders() {
        if (this.response != null) {
            this.response.getRequest().setHeader(StringResources.get(79),
                    StringResources.get(80));
            this.response.getRequest().setHeader(StringResources.get(81),
                    StringResources.get(82));
            this.response.getRequest().setHeader(StringResources.get(83),
                    StringResources.get(84));
            if (this.mode == 1) {
                long localLength = localFileLength();
                this.downloadedBytes = (int) localLength;
                this.response.getRequest().setHeader(StringResources.get(70),
                        StringResources.get(69) + localLength + "-");
            } else {
                this.response.getRequest().setHeader(StringResources.get(70),
                        StringResources.get(71));
                this.downloadedBytes = 0;
            }
            this.response.getRequest().setHeader(StringResources.get(85),
                    StringResources.get(86));
            this.response.getRequest().setHeader(StringResources.get(87),
                    StringResources.get(88));
        }
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(int value) {
        this.taskId = value;
    }

    /**
     * Null and already registered listeners are ignored, so each listener hears an event once.
     */
    public void addListener(TaskListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Acts only while this task is in state 1 or 2. Session codes -4 and -3 mark it failed and -2
     * is ignored. Code 200 runs the whole copy on the calling thread. Any other code closes the
     * session without changing state.
     */
    @Override
    public void onStateChanged(DownloadSession response, int state) {
        switch (this.state) {
            case 1:
            case 2:
                switch (state) {
                    case -4:
                    case -3:
                        onError(response.getError());
                        return;
                    case -2:
                        return;
                    case 200:
                        setState(2);
                        InputStream networkStream = response.getInputStream();
                        this.input = new BufferedInputStream(networkStream, 4096);
                        // Cleared first so fetchTotalBytes reads this response's headers instead
                        // of returning a size kept from an earlier attempt.
                        this.totalBytes = -1;
                        this.totalBytes = fetchTotalBytes();
                        writeStream(this.input);
                        return;
                    default:
                        response.close();
                        return;
                }
            default:
                break;
        }
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Setting the current state again does nothing, not even a listener call. Reaching 4 after the
     * manager is ready removes the task and its row; any other change updates the row. Listeners
     * hear of the change after the table is written.
     */
    void setState(int state) {
        if (state != this.state) {
            this.state = state;
            if (state == 4 && this.manager.isReady()) {
                this.manager.removeTask(this);
            } else {
                this.manager.updateTask(this);
            }
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((TaskListener) it.next()).onStatusChanged(this, state);
            }
        }
    }

    public DownloadSession getResponse() {
        return this.response;
    }

    public File getFile() {
        return this.file;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    /**
     * Two tasks are equal when both URL and file match. A task with a null URL or file equals
     * nothing, not even itself. The manager's list and table use this pair as the task's identity.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (!(o instanceof DownloadTask)) {
            equal = false;
        } else {
            DownloadTask task = (DownloadTask) o;
            if (this.url == null ||
                    this.file == null ||
                    !this.url.equals(task.getUrl()) || !this.file.equals(task.getFile())) {
                equal = false;
            }
        }
        return equal;
    }

    /**
     * A target file that already exists finishes the task at once. Otherwise only state 0 acts. If
     * an equal listed task is still active (neither 4 nor 5), or the file is null, it returns.
     * Otherwise the listed one is discarded and this one is set to 1, added and submitted. The
     * state is set before addTask, so the inserted row already holds it.
     */
    public void start() {
        if (hasFile()) {
            setState(4);
        } else {
            switch (this.state) {
                case 0:
                    DownloadTask task = this.manager.findTask(this);
                    if (task != null) {
                        if (this.manager.isQueued(this)
                                && task.state != 4 && task.state != 5
                                || this.file == null) {
                            return;
                        }
                        setState(1);
                        this.manager.discardTask(task);
                        this.manager.addTask(this);
                    } else {
                        this.downloadedBytes = 0;
                        setState(1);
                        this.manager.addTask(this);
                    }
                default:
            }
        }
    }

    /**
     * Only states 3 and 5 restart; any other state is left as it is.
     */
    public void retry() {
        switch (this.state) {
            case 3:
            case 5:
                restart();
                break;
        }
    }

    /**
     * Setting 0 first ends writeStream's loop at its next check. removeTask then deletes the row
     * and closes the session.
     */
    public void cancel() {
        setState(0);
        this.manager.removeTask(this);
    }

    public int getState() {
        return this.state;
    }

    /**
     * Reads the size from the header named by StringResources 74, taking the number after its last
     * slash. It does this only while the size is unknown and the response code is 200. A value
     * ending in /2048 gives 2048; without the header the size stays -1.
     */
    public long fetchTotalBytes() {
        if (this.response == null) {
            return this.totalBytes;
        }
        if (this.totalBytes == -1 && this.response.getResponseCode() == 200) {
            Map map = this.response.getResponseHeaders();
            if (map != null) {
                String contentRange = (String) map.get(StringResources.get(74));
                if (contentRange != null) {
                    this.totalBytes = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1).trim());
                }
            }
        }
        return this.totalBytes;
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    /**
     * Filled from the header named by StringResources 78 on a 200 response, then kept unchanged by
     * later calls.
     */
    public String getEtag() {
        if (this.etag == null && this.response.getResponseCode() == 200) {
            Map map = this.response.getResponseHeaders();
            if (map != null) {
                this.etag = (String) map.get(StringResources.get(78));
            }
        }
        return this.etag;
    }

    public String getLastModified() {
        return this.lastModified;
    }

    public int getMode() {
        return this.mode;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * True only for a non-null target that exists; the temporary file does not count.
     */
    public boolean hasFile() {
        return this.file != null && this.file.exists();
    }

}
