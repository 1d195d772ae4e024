/*
 * Maps a task item to the screen where the user can complete it, and builds an invitation share
 * for the current user. openTask branches on the task's id: most branches start another activity
 * and finish the calling one, while a few leave it open. shareInvite reads the login info and face
 * picture URL from the user_info service, fills a ShareInfo and sends it through Share. When a
 * face picture is set, it first loads that picture with Picasso.
 */
package com.dratevik.wildbirds.modules.user.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.checkin.CheckinActivity;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.feedback.FeedbackActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.setting.SettingActivity;
import com.dratevik.wildbirds.modules.user.info.ModifyUserInfoActivity;
import com.dratevik.wildbirds.modules.user.issue.IssueActivity;
import com.dratevik.wildbirds.modules.user.selfpicture.SelfPictureActivity;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.Utils;

public class TaskUtils {

    /**
     * A null task does nothing. Ids 2, 3 and 13 all open MainActivity with fragIndex 0, and id 9
     * opens it with fragIndex 4. Ids 8 and 14 both open ModifyUserInfoActivity. Ids 4 and 6 leave
     * the calling activity running, and id 16 or any id not listed does nothing.
     */
    public static void openTask(Activity activity, WbMsgTaskItemDO task){
        if(task != null){
            if(task.id == 1){
                activity.startActivity(new Intent(activity, CheckinActivity.class));
                activity.finish();
            }else if(task.id == 2){
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("fragIndex", 0);
                activity.startActivity(intent);
                activity.finish();
            }else if(task.id == 3){
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("fragIndex", 0);
                activity.startActivity(intent);
                activity.finish();
            }else if(task.id == 4){
                activity.startActivity(new Intent(activity, SelfPictureActivity.class));
            }else if(task.id == 5){
                activity.startActivity(new Intent(activity, IssueActivity.class));
                activity.finish();
            }else if(task.id == 6){
                // The activity is passed on as the Context that the share is built with.
                shareInvite(activity);
            }else if(task.id == 8){
                activity.startActivity(new Intent(activity, ModifyUserInfoActivity.class));
                activity.finish();
            }else if(task.id == 9){
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("fragIndex", 4);
                activity.startActivity(intent);
                activity.finish();
            }else if(task.id == 10){
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                activity.finish();
            }else if(task.id == 13){
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("fragIndex", 0);
                activity.startActivity(intent);
                activity.finish();
            }else if(task.id == 14){
                activity.startActivity(new Intent(activity, ModifyUserInfoActivity.class));
                activity.finish();
            }else if(task.id == 15){
                activity.startActivity(new Intent(activity, SettingActivity.class));
                activity.finish();
            }else if(task.id == 16){
            }
        }
    }

    /**
     * Nothing is shared when the context is null, when the user has no login info, or when the
     * invite code is zero or negative.
     */
    public static void shareInvite(Context context){
        if(context != null){
            final UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
            final WbMsgLoginDO ldo = userInfoManager.getLoginInfo();
            if(ldo != null && ldo.inviteCode > 0){
                String facePicUrl = userInfoManager.getFacePicUrl();

                final ShareInfo info = new ShareInfo();
                info.title = "受够了噪音和雾霾，一起来撒野吧";
                info.description = context.getResources().getString(R.string.ei);
                // The user name is URI-encoded because it goes into a query parameter next to the
                // numeric invite code.
                info.url = "http://www.invite.example:58080/mstation/common/invitation.html?name=" + Uri.encode(userInfoManager.getUserName())+ "&code=" + ldo.inviteCode;
                // The face picture URL is set as the share's image URL whether or not it is blank.
                info.imageUrl = facePicUrl;

                final Share mShare = new Share(context);
                // A thumbnail is only attempted when a face picture URL is set. Otherwise the
                // share carries no thumbnail. The picture loads asynchronously, so the share is
                // sent once the load ends (no fade, so the thumbnail is drawn fully opaque).
                if(StringUtil.isBlank(facePicUrl)){
                    mShare.sendShare(info);
                    return;
                }
                // Picasso loads into a new ImageView that is never shown. It only serves as a
                // target, so the loaded drawable can be read in onSuccess and turned into a
                // bitmap.
                final ImageView faceImageView = new ImageView(context);
                Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getProxy("picasso");
                picasso.load(facePicUrl).noFade().into(faceImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        info.thumb = Utils.drawableToBitmap(faceImageView.getDrawable());
                        mShare.sendShare(info);
                    }

                    @Override
                    public void onError() {
                        // A failed load still sends the share without a thumbnail, so a load
                        // failure does not cancel the share.
                        mShare.sendShare(info);
                    }
                });
            }
        }
    }

}
