package com.xyz.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's worker threads: a cached pool, so a long task never holds up the others.
 */
public class ThreadPool {

	private static ThreadPool instance;

	private final ExecutorService executor;

	private ThreadPool() {
		executor = Executors.newCachedThreadPool(new NamedThreadFactory(this));
	}

	/**
	 * Synchronized so that concurrent first calls still build only one pool.
	 */
	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void execute(Runnable r) {
		// Nothing waits in a queue: an idle thread takes the task or a new one is started.
		executor.execute(r);
	}
}
