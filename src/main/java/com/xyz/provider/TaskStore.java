package com.xyz.provider;

import com.xyz.model.Item;
import com.xyz.model.DownloadTask;

public interface TaskStore {
    DownloadTask[] listTasks();

    Item[] listSummaries();

    void updateProgress(int id, int progress);

    void setTempPath(String path);

    String getTempPath();

    void setFilePath(String filePath);

    String getFilePath();

    void setTaskStatus(int status);

    String getTag();

    boolean isRangeValid(int taskId, int index);

    String getTaskName(int taskId);

    void saveTask(DownloadTask task);

    void saveTasks(DownloadTask[] tasks);

    DownloadTask findTask(int taskId);

    DownloadTask findTaskByUrl(String url);

    void saveSummaries(Item[] summaries);

    void clearAll();
}
