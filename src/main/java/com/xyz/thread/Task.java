package com.xyz.thread;

public interface Task {
	/**
	 * Means the real task
	 */
	void execute();

}
