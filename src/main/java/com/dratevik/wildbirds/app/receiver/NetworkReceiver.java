/*
 * Relays connectivity changes: onReceive classifies the state with getNetworkStatus, refreshes the
 * shared static fields through updateNetInfo, then sends a local broadcast carrying a connected
 * flag. Constructing an instance also refreshes those fields.
 */
package com.dratevik.wildbirds.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.utils.NetWorkStatusUtils;
import com.dratevik.wildbirds.utils.NetWorkUtils;

public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Shared across all instances and rewritten by each updateNetInfo call; null whenever no
	 * network is connected.
	 */
	public static String sNetworkStatus;
	public static int sNetworkType;

	public NetworkReceiver() {
		updateNetInfo();
	}

	/**
	 * Returns 1 if any network is connected, 0 if one is connecting, -1 otherwise.
	 */
	public static int getNetworkStatus(Context context) {
		int status = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] info = null;
			try {
				// Any exception here leaves info null, so the method then returns -1.
				info = connectivityManager.getAllNetworkInfo();
			} catch (Exception e) {

			}
			
			if (info != null) {
				// CONNECTED ends the scan at once, while CONNECTING only sets the result to 0 and
				// a later entry can still raise it to 1; e.g. states CONNECTING, DISCONNECTED give
				// 0, and CONNECTING, CONNECTED give 1.
				for (int i = 0; i < info.length; i++) {
					if (info[i] != null) {
						NetworkInfo.State state = info[i].getState();
						if (state == NetworkInfo.State.CONNECTING) {
							status = 0;
						}
						if (state == NetworkInfo.State.CONNECTED) {
							status = 1;
							break;
						}
					}
				}
			}
		}
		return status;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = getNetworkStatus(context);
		boolean isConnected = false;
		// ignore the transient "connecting" state
		if (status != 0) {
			if (status == 1) {
				isConnected = true;
			}
			// The static fields are refreshed before the broadcast goes out, so listeners that
			// read them see current values; a status of -1 sends false.
			updateNetInfo();
			Intent i = new Intent("action_network_changed");
			i.putExtra("key_network_state", isConnected);
			WBBroadcastManager.sendLocalBroadcast(i);
		}
	}

	private String updateNetInfo() {
		if (NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
			NetWorkStatusUtils.NetworkStatus status = NetWorkStatusUtils
					.getNetworkStatusInfo(WBApplication.getAppContext());
			sNetworkStatus = status.status;
			sNetworkType = status.type;
		} else {
			sNetworkStatus = null;
			sNetworkType = 5;
		}
		return sNetworkStatus;
	}

}
