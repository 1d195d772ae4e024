/*
 * Keeps follow state in the geek list in step with local "action_attention" broadcasts. It sets
 * isAttention on rows whose user name matches, then redraws the list.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;

class AttentionReceiver extends BroadcastReceiver {
	final GeekAllItemActivity activity;

	AttentionReceiver(GeekAllItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.mListDataLogic != null) {
			String username = intent.getStringExtra("key_username");
			String action = intent.getStringExtra("key_action");
			// Broadcasts missing either extra, or arriving with no list data, are ignored.
			if (!StringUtil.isBlank(username) && !StringUtil.isBlank(action)) {
				ArrayList<WBItem> items = activity.mListDataLogic.getItems();
				if (items != null && !items.isEmpty()) {
					for (WBItem item : items) {
						// Each row's data is cast to GeekItem, and all rows are scanned, so
						// duplicate rows for one user are all updated. Actions other than "add"
						// and "cancel" change nothing but still redraw.
						GeekItem geek = (GeekItem)item.getData();
						if (geek != null) {
							if (username.equals(geek.userName)) {
								if ("add".equals(action)) {
									geek.isAttention = 1;
								} else if ("cancel".equals(action)) {
									geek.isAttention = 0;
								}
							}
						}
					}
					
					activity.mListDataLogic.getAdapter().notifyDataSetChanged();
				}
			}
		}
	}
}
