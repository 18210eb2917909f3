package com.xyz.provider;

import com.xyz.model.Item;
import com.xyz.model.TaskEntry;

public interface TaskStore {
    TaskEntry[] listTasks();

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

    void saveTask(TaskEntry task);

    void saveTasks(TaskEntry[] tasks);

    TaskEntry findTask(int taskId);

    TaskEntry findTaskByUrl(String url);

    void saveSummaries(Item[] summaries);

    void clearAll();
}
