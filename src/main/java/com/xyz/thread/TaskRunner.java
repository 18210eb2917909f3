/*
 * Wraps a Task in TaskRunnable and submits it to the ThreadPool singleton.
 */
package com.xyz.thread;

public class TaskRunner {

	public static void execute(Task t) {
		ThreadPool.getInstance().execute(new TaskRunnable(t));
	}

}
