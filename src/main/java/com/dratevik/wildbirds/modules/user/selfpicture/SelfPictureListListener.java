/*
 * Handles the reply for the user's own entry in the current activity. Only a status-0 reply whose
 * first value is a SelfPictureItem is used: it is posted to mHandler, stored as
 * mCurrentActivitySelfPictureItem and passed to loadShareImageView. Any other reply is ignored, so
 * the entry stored earlier stays in place.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;

class SelfPictureListListener
  implements OnDataReceivedListener
{
  final SelfPictureActivity activity;

  SelfPictureListListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDataReceived(int from, int result, Object... param)
  {
    // The user's own entry in the current activity; canvass shares it once it passed audit.
    if (from == 0 && param != null && param.length > 0 && param[0] instanceof SelfPictureItem)
    {
      // The instanceof test above also rules out null, so this cast cannot fail.
      final SelfPictureItem item = (SelfPictureItem) param[0];
      activity.mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          activity.mCurrentActivitySelfPictureItem = item;
          activity.loadShareImageView(item);
        }
      });
    }
  }
}
