/*
 * Callback for SelfPictureActivity's activity-list request. It writes the list into the activity's
 * fields and calls its UI methods only inside tasks posted to activity.mHandler, never directly in
 * the callback. A success sets up the first activity and requests the user's own entry; any other
 * reply posts load errors to the hot and new tabs.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgActivityItemDO;

import java.util.List;

class ActivityListListener
  implements OnDataReceivedListener
{
  /**
   * The screen whose fields and controllers this callback changes.
   */
  final SelfPictureActivity activity;

  ActivityListListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDataReceived(int from, int result, Object... param)
  {
    // The first activity of the list becomes the current one. A failed or empty list shows the
    // load error on both tabs.
    if (from == 0 && param != null && param.length > 0 && param[0] != null
        && !((List<?>) param[0]).isEmpty())
    {
      @SuppressWarnings("unchecked")
      final List<WbMsgActivityItemDO> items = (List<WbMsgActivityItemDO>) param[0];
      activity.mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // The fields are set before the calls that follow, so the title, the tab refresh and the
          // entry request all run against the new list and current item.
          activity.mActivityItemDOs = items;
          activity.mCurrentActivityItem = items.get(0);
          activity.mSelfPicturePopupWindowController.setActivityItemDOs(items);
          activity.updateTitlebar();
          activity.refresh();
          // The user's own entry is requested last, after both tabs have been refreshed.
          activity.requestSelfPictureByUuid();
        }
      });
      // Stops the error branch below from also being posted after a success.
      return;
    }
    activity.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        activity.mHotController.showLoadError();
        activity.mNewController.showLoadError();
      }
    });
  }
}
