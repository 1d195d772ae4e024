package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgActivityItemDO;

class ActivitySelectListener
  implements SelfPicturePopupWindowController.OnItemSelectListener
{
  final SelfPictureActivity activity;

  ActivitySelectListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(WbMsgActivityItemDO wbMsgActivityItemDO)
  {
    // Picking an activity in the title popup closes it and reloads both tabs and the user's own
    // entry for that activity.
    activity.mCurrentActivityItem = wbMsgActivityItemDO;
    if (activity.mSelfPictureSelectPopubWindow != null && activity.mSelfPictureSelectPopubWindow.isShowing())
    {
      activity.mSelfPictureSelectPopubWindow.dismiss();
    }
    activity.updateTitlebar();
    activity.refresh();
    activity.requestSelfPictureByUuid();
  }
}
