/*
 * Handles the local login broadcast: with a loaded activity list it reloads both picture lists,
 * otherwise it fetches the activity list again.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginReceiver extends BroadcastReceiver
{
  final SelfPictureActivity activity;

  LoginReceiver(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ((activity.mActivityItemDOs != null) && (!activity.mActivityItemDOs.isEmpty())){
      activity.refresh();
      return;
    }
    activity.requestActivityList();
  }
}
