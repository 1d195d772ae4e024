/*
 * Routes the result of the entry request to the activity's prepared runnables, each posted to
 * mHandler. A success may also bring an award popup. Status decides first; only a failed status
 * falls through to the server ret codes for forbid-speak, rate limit or a generic failure.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;

class UploadDataListener
  implements OnDataReceivedListener
{
  final SelfPictureActivity activity;

  UploadDataListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDataReceived(int from, int result, Object... param)
  {
    // Nothing is posted once the screen is finishing or its handler is gone.
    if (activity.isFinishing() || activity.mHandler == null)
    {
      return;
    }
    // -6: the user may not post; -1272: posting too often (as for comments).
    if (from == 0)
    {
      activity.mHandler.post(activity.mUploadSuccessRunnable);
      // The award popup is posted second, so it queues behind the success runnable.
      if (param != null && param.length > 0 && param[0] instanceof WbMsgAwardDO)
      {
        final WbMsgAwardDO awardDO = (WbMsgAwardDO) param[0];
        activity.mHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            new AwardRemindManager().showAwardRemind(activity, awardDO);
          }
        });
      }
    }
    else if (result == -6)
    {
      activity.mHandler.post(activity.mUploadForbidSpeakRunnable);
    }
    else if (result == -1272)
    {
      activity.mHandler.post(activity.mUploadHighFrequencyRunnable);
    }
    else
    {
      activity.mHandler.post(activity.mUploadFailedRunnable);
    }
  }
}
