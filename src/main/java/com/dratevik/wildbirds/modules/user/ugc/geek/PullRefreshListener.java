/*
 * Answers a pull-down refresh by posting a list reload to the activity's handler after 350
 * milliseconds instead of reloading at once.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;

class PullRefreshListener implements WBPullDownToRefreshControler.StateListener {
	final GeekAllItemActivity activity;

	PullRefreshListener(GeekAllItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		//加个小小的延迟再刷新
		activity.mHandler.postDelayed(new PullRefreshRunnable(this), 350L); 
	}
}
