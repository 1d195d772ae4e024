/*
 * Reload action handed to the list's state listener; it does nothing if the list logic has not
 * been created yet.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final GeekAllItemActivity activity;

	ReloadClickListener(GeekAllItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.mListDataLogic != null) {
			activity.mListDataLogic.reload();
		}
	}
}
