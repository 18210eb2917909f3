/*
 * Blocks its worker thread for 30 seconds; an interrupt prints the trace and returns early.
 */
package com.xyz.install;

import com.xyz.thread.Task;

final class SleepTask implements Task {

	@Override
	public void execute() {
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
