/*
 * Builds a placeholder entry for the just-uploaded picture from the current user's nickname, user
 * name and avatar URL plus the activity's mTmpPicUrl, then inserts it at the top of the new list.
 * mTmpPicUrl must be set before it runs.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBItem;

class AddMockDataRunnable
  implements Runnable
{
  final SelfPictureActivity activity;

  AddMockDataRunnable(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    WbMsgCommonItemDO commonItem = new WbMsgCommonItemDO();
    commonItem.author = activity.mUserInfoManager.getNickName();
    commonItem.userName = activity.mUserInfoManager.getUserName();
    commonItem.facePicUrl = activity.mUserInfoManager.getFacePicUrl();
    // The same uploaded URL serves as both cover and title picture.
    commonItem.coverPicUrl = activity.mTmpPicUrl;
    commonItem.titlePicUrl = activity.mTmpPicUrl;
    SelfPictureItem selfPictureItem = new SelfPictureItem(commonItem);
    selfPictureItem.hasLabel = true;
    WBItem wbItem = new WBItem();
    wbItem.setData(selfPictureItem);
    // Position 0 puts the entry first in the list of the page at index 1.
    activity.mNewController.getDataLogic().addItem(0, wbItem);
  }
}
