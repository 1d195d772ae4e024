package com.dratevik.wildbirds.app.init;

/**
 * IProcessSelector is used to select the process where the initialize job will be run
 *
 */
public interface IProcessSelector {
	/**
	 * Receives the current process name. Return false to skip the job in that process.
	 */
	public boolean accepts(String processName);
}
