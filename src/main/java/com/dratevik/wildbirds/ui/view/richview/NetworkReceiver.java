/*
 * Reloads the list when a local broadcast reports that the network is connected and the list has
 * no rows yet, so an empty list recovers once connectivity returns.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkReceiver extends BroadcastReceiver {

    final WBListDataLogic logic;

    NetworkReceiver(WBListDataLogic logic) {
        this.logic = logic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = intent.getBooleanExtra("key_network_state", false);
        // A list that already has rows is left alone; only an empty one is reloaded.
        if (connected && logic.getCount() <= 0) {
            logic.reload();
        }
    }
}
