/*
 * Download listener for one model task that logs download milestones through StatusLogger at most
 * once each, using the shared TaskStore's reported marks. Download state 2 logs as 2 and state 4
 * logs as 3; other states and progress are ignored. Equality and hash follow the task id, so
 * listener collections treat listeners for the same task as one.
 */
package com.xyz.task;

import com.xyz.SdkCore;
import com.xyz.download.TaskListener;
import com.xyz.helper.StatusLogger;
import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.provider.TaskStore;

public class TaskStatusListener implements TaskListener {
    private DownloadTask task;
    private TaskStore storage;

    public TaskStatusListener(DownloadTask task) {
        this.task = task;
        this.storage = SdkCore.store;
    }

    /**
     * The callback's download task is ignored; the constructor's task supplies the id, and a null
     * task logs nothing.
     */
    @Override
    public void onStatusChanged(com.xyz.download.DownloadTask task, int state) {
        if(this.task != null) {
            Item e;
            switch(state) {
                case 2:
                    if(!this.storage.isReported(this.task.taskId, 2)) {
                        e = new Item();
                        e.state = 2;
                        e.tag = "" + this.task.taskId;
                        StatusLogger.log(e);
                        this.storage.markReported(this.task.taskId, 2);
                    }
                    break;
                case 4:
                    // Both the check and the mark use 3, the logged value, not the incoming 4.
                    if(!this.storage.isReported(this.task.taskId, 3)) {
                        e = new Item();
                        e.state = 3;
                        e.tag = "" + this.task.taskId;
                        StatusLogger.log(e);
                        this.storage.markReported(this.task.taskId, 3);
                    }
            }
        }

    }

    @Override
    public void onProgress(com.xyz.download.DownloadTask task, long downloaded) {
    }

    @Override
    public boolean equals(Object o) {
        return this.task != null && o != null?(o instanceof TaskStatusListener?((TaskStatusListener)o).task.taskId == this.task.taskId:super.equals(o)):super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.task == null?super.hashCode():this.task.taskId;
    }
}
