package com.xyz.net;

import com.xyz.thread.Task;
import com.xyz.thread.TaskRunner;

/**
 * Runs download sessions on the worker threads.
 */
public class TaskDispatcher {

	public void submit(DownloadSession session) {
		// The cast throws ClassCastException for a session that is not a Task.
		TaskRunner.execute((Task) session);
	}
}
