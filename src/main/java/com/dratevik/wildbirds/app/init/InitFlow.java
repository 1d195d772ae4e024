/*
 * Runs registered init jobs grouped by id, one group after another. addJob wraps each job and
 * files it into the JobList for its group, creating the list on first use. run executes every
 * group's runAll on a separate single thread and waits up to timeoutMs for the whole pass, so the
 * caller is held at most that long, while each group's own timeout bounds how long it waits for
 * its blocking jobs.
 */
package com.dratevik.wildbirds.app.init;

import android.text.TextUtils;

import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class InitFlow implements IInitJob {
	protected String name = IConstants.mainFlowName;
	protected int timeoutMs = IConstants.defaultTimeoutMs;
	
	/**
	 * A TreeMap keeps keys sorted, so groups run in ascending id order: group 0 finishes its
	 * blocking wait before group 1 starts.
	 */
	protected Map<Integer, JobList> jobLists = new TreeMap<Integer, JobList>();
	
	/**
	 * The current process name doubles as the log prefix and as the value each job's selector is
	 * asked to accept.
	 */
	protected String logPrefix = Utils.getProcessName(); 
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
	
	public void addJob(int groupId, String name, IInitJob job, IProcessSelector selector, boolean blocked, long delayMs) {
		if(job != null) {
			if(TextUtils.isEmpty(name)) {
				// Unnamed jobs get a generated name, such as "Job" followed by the job's toString,
				// for the log lines.
				name = IConstants.jobPrefix + job.toString();
			}
			
			JobList list = jobLists.get(groupId);
			if(list == null) {
				list = new JobList(groupId);
				jobLists.put(groupId, list);
			}
			
			WrappedInitJob wrappedJob = new WrappedInitJob(name, job, selector, blocked, delayMs);
			list.addJob(wrappedJob);
		}
	}
	
	/**
	 * Only affects a group that already has a job, so call it after the matching addJob; an
	 * unknown id is ignored.
	 */
	public void setListTimeout(int groupId, int timeout){
		JobList list = jobLists.get(groupId);
		if(list != null)
		{
			list.setTimeoutMs(timeout);
		}
	}

	@Override
	public void run() {
		
		WBLog.debug(IConstants.tagAppInit, logPrefix + "---Start init flow: " + name);
		
		final long start = System.currentTimeMillis();
		
		// A fresh single thread per run lets the caller stop waiting at timeoutMs while the groups
		// keep running on it.
		ExecutorService execService = Executors.newSingleThreadExecutor();
		Future<Boolean> f = execService.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				for(int gid : jobLists.keySet()) {
					JobList list = jobLists.get(gid);
					if(list != null) {
						list.runAll();
					}
				}
				
				return true;
			}
			
		});
		
		try {
			// With the default of 2000 ms, if the groups take 3000 ms this returns at 2000 and the
			// rest finishes in the background, because shutdown below lets the submitted task
			// complete. Timeouts and job exceptions are only printed, never passed to the caller.
			f.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		execService.shutdown();
		
		WBLog.debug(IConstants.tagAppInit, logPrefix + "---Finish init flow " + name + ", time cost(ms): " + (System.currentTimeMillis() - start));
	}
}
