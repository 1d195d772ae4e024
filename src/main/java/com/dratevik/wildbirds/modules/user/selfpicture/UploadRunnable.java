/*
 * Runs the two-step upload of a picked picture. uploadImage returns its result directly, so this
 * run waits for the file to reach the image server. It then sends an asynchronous entry request
 * naming the returned URL and the image's width, height, size and MIME type. Before that request,
 * failures post mUploadFailedRunnable, or a login prompt for session codes. The request's outcome
 * goes to mOnUploadDataReceivedListener, and every UI step is posted to mHandler.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.SelfPictureUploadHelper;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgSelfPictureUploadReq;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.profile.UploadImage;
import com.dratevik.wildbirds.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads the picked picture to the image server, then enters it in the current activity.
 */
class UploadRunnable
  implements Runnable
{
  final SelfPictureActivity activity;
  final File file;
  /**
   * Measurements of the file, copied into the entry request below.
   */
  final ImageUtil.ImageProperty property;

  UploadRunnable(SelfPictureActivity activity, File file, ImageUtil.ImageProperty property)
  {
    this.activity = activity;
    this.file = file;
    this.property = property;
  }

  @Override
  public void run()
  {
    // A null result carries no code and is treated as a plain failure.
    UploadImage.UploadImgRet ret = activity.mUploadImage.uploadImage(UploadImage.TYPE_FOURTH, file);
    if (ret == null)
    {
      activity.mHandler.post(activity.mUploadFailedRunnable);
      return;
    }
    // -1 to -3 mean the session is gone: close the dialog and ask for login.
    if (ret.resultCode == -1 || ret.resultCode == -2 || ret.resultCode == -3)
    {
      activity.mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          activity.dimissProgressDialog();
          LoginEntry.startLogin(activity);
        }
      });
      return;
    }
    // Success needs code 0 and at least one URL; only the first URL is used.
    if (ret.resultCode != 0 || ret.pictureUrls == null || ret.pictureUrls.isEmpty())
    {
      activity.mHandler.post(activity.mUploadFailedRunnable);
      return;
    }

    // Kept for the placeholder item shown in the new tab after success.
    activity.mTmpPicUrl = ret.pictureUrls.get(0);

    WbMsgSelfPictureUploadReq.SelfPictureReq pictureReq = new WbMsgSelfPictureUploadReq.SelfPictureReq();
    pictureReq.picUrl = activity.mTmpPicUrl;
    pictureReq.width = property.width;
    pictureReq.height = property.height;
    pictureReq.size = property.fileSize;
    pictureReq.format = property.mimeType;
    // Marks this single picture as the cover (1).
    pictureReq.isCoverPic = 1;

    WbMsgSelfPictureUploadReq req = new WbMsgSelfPictureUploadReq();
    // mCurrentActivityItem is read when the upload finishes, so the entry goes to whichever
    // activity is current then and must be set.
    req.activityUuid = activity.mCurrentActivityItem.uuid;
    req.selfPictureReqList = new ArrayList<WbMsgSelfPictureUploadReq.SelfPictureReq>();
    req.selfPictureReqList.add(pictureReq);

    SelfPictureUploadHelper helper = new SelfPictureUploadHelper(req);
    // This listener picks between the success, forbid-speak, rate-limit and failure paths.
    helper.setListener(activity.mOnUploadDataReceivedListener);
    new ApiHandler().sendAsync("requestSelfPictureUpload", helper);
  }
}
