/*
 * Starts the system album picker or the camera for the option picked in the photo-source list.
 * Results come back to SelfPictureActivity's onActivityResult under request code 0 or 1.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.WBLog;

class PhotoSourceClickListener
  implements CustomListDialog.OnItemClickedListener
{
  final SelfPictureActivity activity;

  PhotoSourceClickListener(SelfPictureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClicked(int oldPosition, int position, Object data)
  {
    // Item 0 of R.array.d picks from the album (request 0), item 1 takes a photo (request 1) into
    // a new file, as in PhotoActivity.
    try
    {
      switch (position)
      {
        case 0:
          Intent albumIntent = new Intent(Intent.ACTION_PICK);
          albumIntent.setType("image/*");
          activity.startActivityForResult(albumIntent, 0);
          break;
        case 1:
          Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          // With EXTRA_OUTPUT the camera writes the image into the file from getPhotoFile(true)
          // rather than returning it in the result intent, so the picture has to be read from that
          // file.
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.getPhotoFile(true)));
          activity.startActivityForResult(cameraIntent, 1);
          break;
        // Any other position starts nothing.
        default:
          break;
      }
    }
    catch (Throwable t)
    {
      // A missing picker or camera app (ActivityNotFoundException) or a failing file call is
      // logged here and the tap has no effect.
      WBLog.logException(t);
    }
  }
}
