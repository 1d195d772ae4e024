/*
 * Closes the upload progress dialog and shows a failure toast; a second run only repeats the
 * toast.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.utils.UiUtils;

class UploadFailedRunnable
  implements Runnable
{
  final SelfPictureActivity activity;

  UploadFailedRunnable(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.dimissProgressDialog();
    UiUtils.showToast(activity, "上传失败", UiUtils.TOAST_FAIL);
  }
}
