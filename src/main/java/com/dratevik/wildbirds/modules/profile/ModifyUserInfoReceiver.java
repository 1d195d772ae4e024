package com.dratevik.wildbirds.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ModifyUserInfoReceiver extends BroadcastReceiver {
    final ProfileFragment fragment;

    ModifyUserInfoReceiver(ProfileFragment instance) {
        fragment = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same redraw as on login: nickname, avatar with badge, then level and coin. Counts are
        // left alone.
        fragment.refreshNickname();
        fragment.refreshAvatar();
        fragment.refreshLevelAndCoin();
    }
}
