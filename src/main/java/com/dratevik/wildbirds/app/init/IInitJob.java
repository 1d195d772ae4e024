/*
 * A unit of init work that InitFlow and JobList invoke through run.
 */
package com.dratevik.wildbirds.app.init;

public interface IInitJob {
	public void run();
}
