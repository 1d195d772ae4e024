/*
 * Button handler for the forbid-speak warning dialog that closes the dialog whichever button was
 * pressed.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.DialogInterface;

class ForbidSpeakDismissListener
  implements DialogInterface.OnClickListener
{
  final SelfPictureActivity activity;

  ForbidSpeakDismissListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Only closes the warning; no further action follows.
    dialog.dismiss();
  }
}
