/*
 * Routes a user to the screen where a given task can be done, and builds and sends the
 * invite-a-friend share. gotoTaskPage picks a destination from the task's numeric id. Most
 * branches start the new screen and finish the calling activity. shareInvitation reads the
 * logged-in user from the "user_info" service and sends the share, adding the user's avatar as a
 * thumbnail when it can be loaded.
 */
package com.dratevik.wildbirds.modules.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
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

/**
 * @Description 用户任务页面跳转帮助函数
 */
public class TaskUtils {

	/**
	 * A null task does nothing. Ids with no branch below fall through without starting anything.
	 */
	public static void gotoTaskPage(Activity activity, WbMsgTaskItemDO taskItem){
		if(taskItem == null){
			return;
		}
		if(taskItem.id == 1){//每日登录
			Intent i = new Intent(activity, CheckinActivity.class);
			activity.startActivity(i);
			activity.finish();
		}else if(taskItem.id == 2){//评论帖子
			Intent intent = new Intent(activity, MainActivity.class);
			// The "fragIndex" extra tells MainActivity which tab to open. Ids 2, 3 and 13 all open
			// tab 0, and id 9 opens tab 4.
			intent.putExtra("fragIndex", 0);
			activity.startActivity(intent);
			activity.finish();
		}else if(taskItem.id == 3){//收藏商品或帖子
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("fragIndex", 0);
			activity.startActivity(intent);
			activity.finish();
		}else if(taskItem.id == 4){//空间展示
			// Unlike the other branches, this one leaves the calling activity open, so back
			// returns to it.
			Intent i = new Intent(activity, SelfPictureActivity.class);
			activity.startActivity(i);
		}else if(taskItem.id == 5){//发帖或驴友
			Intent i = new Intent(activity, IssueActivity.class);
			activity.startActivity(i);
			activity.finish();
		}else if(taskItem.id == 6){//邀请新用户
			// The share is started from the current activity, which stays open.
			shareInvitation(activity);
		}else if(taskItem.id == 8){//完善个人信息
			Intent i = new Intent(activity, ModifyUserInfoActivity.class);
			activity.startActivity(i);
			activity.finish();
		}else if(taskItem.id == 9){//个人空间访问
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("fragIndex", 4);
			activity.startActivity(intent);
			activity.finish();
		}else if(taskItem.id == 10){//意见反馈
			Intent i = new Intent(activity, FeedbackActivity.class);
			activity.startActivity(i);
			activity.finish();
		}else if(taskItem.id == 13){//点赞商品或者帖子
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("fragIndex", 0);
			activity.startActivity(intent);
			activity.finish();
		}else if(taskItem.id == 14){//验证个人信息
			Intent i = new Intent(activity, ModifyUserInfoActivity.class);
			activity.startActivity(i);
			activity.finish();
		}else if(taskItem.id == 15){//手机认证
			Intent i = new Intent(activity, SettingActivity.class);
			activity.startActivity(i);
			activity.finish();
		}else if(taskItem.id == 16){//个人信息认证
			
		}
		
	}
	
	/**
	 * A null context or a user who cannot be read simply produces no share, with no error shown.
	 */
	public static void shareInvitation(Context context){
		if(context == null){
			return;
		}
		
		UserInfoManager uim = (UserInfoManager) ServiceProxyFactory.getInstance().getService("user_info");
		WbMsgLoginDO user = uim.getLoginInfo();
		// Only a logged-in user with a positive invite code can share. Otherwise the method
		// returns without doing anything.
		if (user != null && user.inviteCode > 0) {
			String favicon = uim.getFacePicUrl();
			final ShareInfo shareInfo = new ShareInfo();
			shareInfo.title = "受够了噪音和雾霾，一起来撒野吧";
			shareInfo.description = "野鸟装备，户外运动装备专家";
			// The user name is URL-encoded so spaces or non-ASCII names keep the query string well
			// formed. The invite code is appended as a plain number.
			shareInfo.url = "http://www.share.example:58080/mstation/common/invitation.html?name="
					+ Uri.encode(uim.getUserName()) + "&code=" + user.inviteCode;
			shareInfo.imageUrl = favicon;
			final Share share = new Share(context);
			// With no avatar URL there is nothing to load, so the share goes out at once without a
			// thumbnail.
			if (StringUtil.isEmpty(favicon)) {
				share.sendShare(shareInfo);
				return;
			}
			// The avatar is loaded into a view that is never shown, only so its drawable can be
			// turned into the share bitmap. The load is asynchronous, so the share is sent once it
			// ends (no fade, so the bitmap is drawn fully opaque).
			final ImageView iv = new ImageView(context);
			Picasso picasso = (Picasso) ServiceProxyFactory.getInstance()
					.getService("picasso");
			picasso.load(favicon).noFade().into(iv, new Callback() {
				@Override
				public void onSuccess() {
					shareInfo.thumb = Utils.drawableToBitmap(iv.getDrawable());
					share.sendShare(shareInfo);
				}

				@Override
				public void onError() {
					share.sendShare(shareInfo);
				}
			});
		}
	}
	
}
