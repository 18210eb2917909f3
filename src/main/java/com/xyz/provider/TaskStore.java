/*
 * Contract for storing tasks, item summaries, temporary and file paths, and which states of each
 * task have been reported. Tasks are looked up by id or package name.
 */
package com.xyz.provider;

import com.xyz.model.Item;
import com.xyz.model.DownloadTask;

public interface TaskStore {
    DownloadTask[] listTasks();

    Item[] listSummaries();

    void markReported(int taskId, int state);

    void setTempPath(String path);

    String getTempPath();

    void setFilePath(String filePath);

    String getFilePath();

    void setTaskStatus(int status);

    String getWaitingIds();

    boolean isReported(int taskId, int state);

    String getReportedStates(int taskId);

    void saveTask(DownloadTask task);

    void saveTasks(DownloadTask[] tasks);

    DownloadTask findTask(int taskId);

    DownloadTask findTaskByPackageName(String packageName);

    void saveSummaries(Item[] summaries);

    void clearWaiting();
}
