/*
 * Click handler that calls NetWorkUtils.openWirelessSettings; the page passes it to the list's
 * state listener as its settings action.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.view.View;

import com.dratevik.wildbirds.utils.NetWorkUtils;

class OpenSettingsClickListener implements View.OnClickListener {
	final GeekAllItemActivity activity;

	OpenSettingsClickListener(GeekAllItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		NetWorkUtils.openWirelessSettings();
	}
}
