package com.dratevik.wildbirds.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotifyCountReceiver extends BroadcastReceiver {
    final ProfileFragment fragment;

    NotifyCountReceiver(ProfileFragment instance) {
        fragment = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two count badges change on this broadcast; the profile fields are untouched.
        fragment.refreshNotifyCounts();
    }
}
