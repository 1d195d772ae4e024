/*
 * Closes the upload progress dialog, then shows the warning dialog, which touching outside does
 * not close.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

class UploadForbidSpeakRunnable
  implements Runnable
{
  final SelfPictureActivity activity;

  UploadForbidSpeakRunnable(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.dimissProgressDialog();
    activity.showForbidSpeakDialog();
  }
}
