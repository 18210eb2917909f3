/*
 * Keeps the app's list of download tasks in step with a database table, and hands tasks to a
 * dispatcher to run. Construction loads every stored record through TaskDao. It drops finished,
 * blank-URL and expired records, marks interrupted ones failed and merges records that compare
 * equal, and only then sets ready. After that, addTask, updateTask, removeTask and discardTask
 * change the list and the matching row under a lock on the list, so both move together.
 * DownloadTask finds the manager through peekInstance, so getInstance must run before any task is
 * built.
 */
package com.xyz.download;

import android.content.Context;

import com.xyz.net.TaskDispatcher;
import com.xyz.util.StringResources;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    /**
     * Set inside the constructor before the stored tasks are rebuilt, so peekInstance already
     * returns this object while they load.
     */
    private static DownloadManager instance;

    /**
     * A CopyOnWriteArrayList, so iteration sees a snapshot while another thread changes it.
     * Membership uses DownloadTask.equals, which matches on URL and file.
     */
    private List tasks;

    Context context;

    private TaskDao dao;

    private TaskDispatcher dispatcher;

    /**
     * False while the constructor loads records. DownloadTask.setState checks it, so a task
     * reaching state 4 during loading is updated instead of removed.
     */
    private boolean ready;

    /**
     * Returns null until getInstance has built the manager; it takes no lock and builds nothing.
     */
    public static DownloadManager peekInstance() {
        return instance;
    }

    /**
     * Builds the manager on the first call, holding only the application context; later calls
     * ignore their argument.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context c) {
        // Must come before any DownloadTask is built, because the record constructor reads
        // peekInstance to find its manager.
        instance = this;
        this.context = c;
        dispatcher = new TaskDispatcher();
        tasks = new CopyOnWriteArrayList();
        dao = new TaskDao(c);
        List<TaskRecord> records = dao.queryAll();
        for (TaskRecord r : records) {
            DownloadTask task = new DownloadTask(c, r);
            int s = task.getState();
            // Finished records and records whose URL is blank after trimming are deleted from the
            // table; a null URL passes this test.
            if (s == 4 ||
                    (task.getUrl() != null && "".equals(task.getUrl().trim()))) {
                discardTask(task);
                continue;
            }

            // tasks older than 30 days are dropped
            long now = System.currentTimeMillis();
            // The limit is 1000*60*60*24*30 = 2,592,000,000 ms. This exceeds the int range, and
            // the 1000L keeps the product in long arithmetic.
            boolean exp = (now - task.getCreatedTime())
                    > (1000L * 60 * 60 * 24 * 30);

            if (exp) {
                discardTask(task);
                continue;
            }

            // States left from an unfinished run become 5. State 0 changes only when its partial
            // file (the target path plus the suffix from StringResources 67) is missing; states 1,
            // 2 and 3 always change.
            switch (s) {
                case 0:
                    File tempFile = new File(task.getFile().getAbsoluteFile()
                            + StringResources.get(67));
                    if (!tempFile.exists()) {
                        task.setState(5);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    task.setState(5);
                    break;
            }

            // Tasks compare equal by URL and file, so a second record for the same pair is deleted
            // rather than listed twice; the rows of the pair go together, so the listed task's row
            // is written again.
            if (!isQueued(task)) {
                this.tasks.add(task);
            } else {
                DownloadTask listed = findTask(task);
                // Removing the duplicate from the list takes out the equal entry already listed,
                // which is why that entry is added back at the end.
                discardTask(task);
                this.tasks.add(listed);
                this.dao.insertTask(toRecord(listed));
            }
        }
        ready = true;
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public List getTasks() {
        return tasks;
    }

    public boolean isQueued(DownloadTask task) {
        return this.tasks.contains(task);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Builds a row image; a null file becomes an empty path. fetchTotalBytes and getEtag may first
     * fill in their values from the response headers.
     */
    private TaskRecord toRecord(DownloadTask t) {
        TaskRecord r = new TaskRecord();
        r.id = t.getTaskId();
        r.url = t.getUrl();
        File f = t.getFile();
        r.path = f == null ? "" : f.toString();
        r.state = t.getState();
        r.totalBytes = t.fetchTotalBytes();
        r.downloadedBytes = t.getDownloadedBytes();
        r.etag = t.getEtag();
        r.lastModified = t.getLastModified();
        r.mode = t.getMode();
        r.tag = t.getTag();
        r.createdTime = t.getCreatedTime();
        return r;
    }

    /**
     * Returns the listed instance equal to the argument, which may be a different object, or null
     * when none matches.
     */
    public DownloadTask findTask(DownloadTask task) {
        synchronized (this.tasks) {
            for (int index = 0; index < this.tasks.size(); index++) {
                DownloadTask listed = (DownloadTask) this.tasks.get(index);
                if (listed.equals(task)) {
                    return listed;
                }
            }
            return null;
        }
    }

    /**
     * A new task gets a row and goes to the dispatcher. A task already listed is only reset to
     * state 0 and not submitted again. The list lock keeps the check and the add from interleaving
     * with another call.
     */
    void addTask(DownloadTask task) {
        synchronized (this.tasks) {
            if (!this.tasks.contains(task)) {
                this.tasks.add(task);
                this.dao.insertTask(toRecord(task));
                this.dispatcher.submit(task.getResponse());
            } else {
                task.setState(0);
            }
        }
    }

    /**
     * Resets and resubmits the session only for a listed task. DownloadTask.restart calls it after
     * building a new session.
     */
    void refreshTask(DownloadTask task) {
        synchronized (this.tasks) {
            if (this.tasks.contains(task)) {
                task.getResponse().reset();
                this.dispatcher.submit(task.getResponse());
            }
        }
    }

    /**
     * Writes the row only while the task is listed, so state changes on an unlisted task leave the
     * table alone.
     */
    public void updateTask(DownloadTask task) {
        synchronized (this.tasks) {
            if (tasks.contains(task)) {
                dao.updateTask(toRecord(task));
            }
        }
    }

    /**
     * Deletes the row and closes the session only when the list held the task, so a second call
     * does nothing.
     */
    public void removeTask(DownloadTask task) {
        synchronized (this.tasks) {
            if (tasks.remove(task)) {
                dao.deleteTask(toRecord(task));
                task.getResponse().close();
            }
        }
    }

    /**
     * Unlike removeTask, deletes the row and closes the session even when the task is not listed.
     * The loader relies on this for records it never adds.
     */
    public void discardTask(DownloadTask task) {
        synchronized (this.tasks) {
            this.tasks.remove(task);
            this.dao.deleteTask(toRecord(task));
            task.getResponse().close();
        }
    }

}
