/*
 * Delayed step of a pull-down refresh that reloads the activity's list data.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

class PullRefreshRunnable implements Runnable {
	final PullRefreshListener owner;

	PullRefreshRunnable(PullRefreshListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.activity.mListDataLogic.reload();
	}
}
