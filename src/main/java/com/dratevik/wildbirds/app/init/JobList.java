/*
 * Holds the jobs of one group and runs them, choosing only jobs whose selector accepts the current
 * process name. Non-blocking jobs are handed to the "thread" service and not waited for. Blocking
 * jobs are handed over the same way but share a CountDownLatch, and runAll waits on it up to
 * timeoutMs before returning. Both kinds go through ParallelTask, which applies the job's delay
 * before running it.
 */
package com.dratevik.wildbirds.app.init;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JobList {
	protected static final String tag = IConstants.tagAppInit;
	/**
	 * Each group waits at most this long for its blocking jobs unless InitFlow.setListTimeout
	 * changes it.
	 */
	protected static final long defaultTimeoutMs = 1000;
	
	protected long timeoutMs = defaultTimeoutMs;
	
	protected Vector<WrappedInitJob> jobs = new Vector<WrappedInitJob>();
	protected int groupId = -1;
	
	protected String logPrefix = Utils.getProcessName();
	
	/**
	 * Read once when the list is built, so turning logging on later does not add these debug
	 * lines.
	 */
	protected boolean debugEnabled = WBLog.logcatEnabled;
	
	public JobList(int id) {
		groupId = id;
	}
	
	public void setTimeoutMs(int ms) {
		timeoutMs = ms;
	}
	
	public void addJob(WrappedInitJob job) {
		jobs.add(job);
	}
	
	public void runAll() {
		if(debugEnabled)
		WBLog.debug(tag, logPrefix + "---Start job list: " + groupId);
		
		final long start = System.currentTimeMillis();
		
		Vector<WrappedInitJob> blockingJobs = new Vector<WrappedInitJob>();
		for(WrappedInitJob job : jobs) {
			// Jobs whose selector rejects this process are skipped entirely, for both the blocking
			// and the non-blocking kind.
			if(job.isSelectedFor(logPrefix)) {
				if(job.isBlocking()) {
					blockingJobs.add(job);
				} else {
					((IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread")).execute(new ParallelTask(job), "WrappedInitJob");
				}
			}
		}
		
		// Blocking jobs start only after every non-blocking job has been handed off, and the latch
		// starts at their count: three blocking jobs give a count of 3.
		if(blockingJobs.size() > 0) {
			final CountDownLatch latch = new CountDownLatch(blockingJobs.size());
			
			for(WrappedInitJob job : blockingJobs) {
				((IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread")).execute(new ParallelTask(job, latch), "WrappedInitJob");
			}
			
			try {
				// The return value is ignored: await ends when the count hits zero or timeoutMs
				// passes, and runAll continues either way, leaving slower blocking jobs running on
				// their own.
				latch.await(timeoutMs, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(debugEnabled)
		WBLog.debug(tag, logPrefix + "---Finish job list: " + groupId + ", time cost(ms): " + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Wraps one job for the thread service; a null latch marks a non-blocking job that nobody
	 * waits for.
	 */
	class ParallelTask implements Runnable {
		private WrappedInitJob job;
		private CountDownLatch latch;

		public ParallelTask(WrappedInitJob job) {
			this.job = job;
		}

		public ParallelTask(WrappedInitJob job, CountDownLatch latch) {
			this.job = job;
			this.latch = latch;
		}

		@Override
		public void run() {
			//sleep before executing, if it has delay
			if(job.getDelayMs() > 0) {
				if(debugEnabled)
				WBLog.debug(tag, logPrefix + "---Job list " + groupId + ", job :" + job.getName() + " sleep " + job.getDelayMs() + "ms before executing.");
				
				try {
					Thread.sleep(job.getDelayMs());
				} catch (InterruptedException e) {
				}
			}
			
			long start = System.currentTimeMillis();
			
			if(debugEnabled)
			WBLog.debug(tag, logPrefix + "---Job list " + groupId + ", start " + (latch != null ? "blocking" : "") + " job :" + job.getName());
			
			// The countDown after this line runs only if execute returns normally; if it throws,
			// the latch never reaches zero and runAll waits out the full timeout.
			job.execute();
			
			if (latch != null) {
				latch.countDown();
			}
			
			if(debugEnabled)
			WBLog.debug(tag, logPrefix + "---Job list " + groupId + ", finish " + (latch != null ? "blocking" : "") + " job :" + job.getName() + ", time cost(ms): " + (System.currentTimeMillis() - start));
		}
	}
}
