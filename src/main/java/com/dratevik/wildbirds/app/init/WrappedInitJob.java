/*
 * Pairs an init job with its name, process selector, blocking flag and start delay, which JobList
 * reads to decide where and how to run it.
 */
package com.dratevik.wildbirds.app.init;

public class WrappedInitJob {
	protected String name;
	protected IInitJob job;
	protected IProcessSelector selector;
	protected boolean blocking;
	protected long delayMs;
	
	public String getName() {
		return name;
	}
	
	public boolean isBlocking() {
		return blocking;
	}
	
	public long getDelayMs() {
		return delayMs;
	}
	
	/**
	 * JobList passes the process name here; a null selector accepts every process.
	 */
	public boolean isSelectedFor(String logPrefix) {
		return selector != null ? selector.accepts(logPrefix) : true;
	}
	
	public WrappedInitJob(String name, IInitJob job, IProcessSelector selector, boolean blocking, long delayMs) {
		this.name = name;
		this.job = job;
		this.selector = selector;
		this.blocking = blocking;
		this.delayMs = delayMs;
	}
	
	public void execute() {
	    job.run();
	}
}
