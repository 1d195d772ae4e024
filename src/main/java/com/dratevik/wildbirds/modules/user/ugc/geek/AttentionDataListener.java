/*
 * Callback for a follow request sent from the geek page: on success it broadcasts the change
 * locally, then posts a result toast to the page's handler.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.content.Intent;

import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;

class AttentionDataListener implements OnDataReceivedListener {
	final GeekAllItemActivity activity;
	final GeekItem item;

	AttentionDataListener(GeekAllItemActivity activity, GeekItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onDataReceived(int err, int queryId, Object... params) {
		// Replies that arrive after the page starts finishing, or without an item, are dropped
		// without any toast.
		if (!activity.isFinishing() && item != null) {
			// The "add" broadcast reaches every local receiver for "action_attention", including
			// this page's AttentionReceiver, which marks matching rows as followed.
			if (err == 0) {
				Intent intent = new Intent("action_attention");
				intent.putExtra("key_username", item.userName);
				intent.putExtra("key_action", "add");
				WBBroadcastManager.sendLocalBroadcast(intent);
			}
			// Posted for success and failure alike, passing err and queryId as the runnable's two
			// codes.
			activity.mHandler.post(new AttentionResultRunnable(this, err, queryId));
		}
	}
}
