package com.dratevik.wildbirds.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginReceiver extends BroadcastReceiver {
    final ProfileFragment fragment;

    LoginReceiver(ProfileFragment instance) {
        fragment = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra("action");
        // On a login broadcast, redraws every profile field from the user info manager, but not
        // the notify counts.
        fragment.refreshNickname();
        fragment.refreshAvatar();
        fragment.refreshLevelAndCoin();
    }
}
