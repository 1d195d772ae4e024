/*
 * Shared log tag, naming defaults, the default flow timeout and two group ids for the init
 * framework.
 */
package com.dratevik.wildbirds.app.init;

public interface IConstants {
	static final String tagAppInit = "APP_INIT";
	
	static final String jobPrefix = "Job";
	static final String mainFlowName = "Main Flow";
	
	static final int defaultTimeoutMs = 2000;

	static final int initGroupFirst = 0;
	static final int initGroupSecond = 1;
}
