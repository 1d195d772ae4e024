/*
 * Closes the upload progress dialog and shows a failure toast saying the user uploads too often
 * and should wait.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.utils.UiUtils;

class UploadHighFrequencyRunnable
  implements Runnable
{
  final SelfPictureActivity activity;

  UploadHighFrequencyRunnable(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.dimissProgressDialog();
    UiUtils.showToast(activity, "您上传频率太高啦，请歇会儿在传吧", UiUtils.TOAST_FAIL);
  }
}
