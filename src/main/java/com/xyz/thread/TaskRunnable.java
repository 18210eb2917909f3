/*
 * Adapts a Task to Runnable so it can be handed to the thread pool.
 */
package com.xyz.thread;

final class TaskRunnable implements Runnable {
	final Task task;

	TaskRunnable(Task t) {
		task = t;
	}

	@Override
	public void run() {
		task.execute();
	}

}
