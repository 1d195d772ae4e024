package com.dratevik.wildbirds.modules.user.selfpicture;

class SelfPictureActivity$13
  implements Runnable
{
  final SelfPictureActivity activity;

  SelfPictureActivity$13(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // On a forbid-speak result the progress dialog closes before the warning dialog opens.
    activity.dimissProgressDialog();
    activity.showForbidSpeakDialog();
  }
}
