/*
 * Names each thread after its tag and logs how long its run took.
 */
package com.dratevik.wildbirds.core.thread;

import com.dratevik.wildbirds.utils.WBLog;

/**
 * 基于线程池的Run线程，可用于线程池中任务的日志区分
 */
public class WBThread extends Thread {

	private static final String LOG_TAG = "WBThread";

	public WBThread(String tag) {
		this.setName(tag);
	}

	public WBThread(Runnable r, String tag) {
		super(r);
		this.setName(tag);
	}

	@Override
	public void run() {

		long startTime = System.nanoTime();

		super.run();

		long endTime = System.nanoTime();

		// The nanosecond difference is divided by 1000 twice, which gives whole milliseconds; if
		// the runnable throws, nothing is logged.
		WBLog.verbose(LOG_TAG, "Thread (" + this.getName() + ") executed "
			+ (endTime - startTime) / 1000 / 1000 + " S");
	}
}
