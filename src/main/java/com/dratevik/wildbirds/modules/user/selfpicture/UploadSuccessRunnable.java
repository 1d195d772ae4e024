/*
 * Closes the progress dialog, shows a success toast, switches to the new page and inserts the
 * placeholder entry after 500 ms.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.utils.UiUtils;

class UploadSuccessRunnable
  implements Runnable
{
  final SelfPictureActivity activity;

  UploadSuccessRunnable(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.dimissProgressDialog();
    UiUtils.showToast(activity, "上传成功，野鸟客服会火速审核", UiUtils.TOAST_SUCCESS);
    activity.mViewPager.setCurrentItem(1);
    activity.mCurrentIndex = 1;
    // Removing first keeps just one insertion pending when successes come close together.
    activity.mHandler.removeCallbacks(activity.mAddMockDataRunnable);
    activity.mHandler.postDelayed(activity.mAddMockDataRunnable, 500L);
  }
}
