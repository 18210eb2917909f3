/*
 * Thread factory naming threads "1", "2", "3" and so on, in creation order.
 */
package com.xyz.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
	final ThreadPool pool;
	private AtomicInteger threadCounter;

	NamedThreadFactory(ThreadPool pool) {
		super();
		this.pool = pool;
		threadCounter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(Runnable r) {
		// getAndIncrement is atomic, so concurrent calls still get distinct names.
		return new Thread(r, String.valueOf(threadCounter.getAndIncrement()));
	}

}
