/*
 * Builds the header block of a user page from one user record: a cover image or a rotating
 * photo-wall slideshow, an avatar with a badge, the nickname, level, signature, follow and fan
 * counts, a row of medal icons and a follow button. The constructor registers a local broadcast
 * receiver, fetches the user-info and Picasso services, and then inflates and fills the view, so
 * initView depends on both services already being set. Every click goes through one onClick
 * switch, either to navigation or to async follow and unfollow requests. On success those request
 * listeners broadcast "action_attention", and this instance's receiver updates
 * userItem.isAttention and redraws the button. onDestroy must run to unregister the receiver and
 * destroy the handler.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.ApiErrToast;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.CancelAttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.common.api.user.photo.WbMsgPhotoItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.image.ImagePreviewActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.fansattention.attention.AttentionActivity;
import com.dratevik.wildbirds.modules.user.fansattention.fans.FansActivity;
import com.dratevik.wildbirds.modules.user.info.ModifyUserInfoActivity;
import com.dratevik.wildbirds.modules.user.photo.PhotoActivity;
import com.dratevik.wildbirds.modules.user.photo.PhotoItem;
import com.dratevik.wildbirds.modules.user.privatemsg.SendPrivateMsgActivity;
import com.dratevik.wildbirds.ui.view.LooperPreviewImageView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class UserpageSimpleInfoController extends BaseController implements View.OnClickListener {

	private View contentView;

	private View attentionBar;

	/**
	 * URLs handed to the full-screen preview when the large image is tapped; it stays null when
	 * there are no photo-wall entries and no cover URL, and then that tap does nothing.
	 */
	private ArrayList<String> photoUrls;

	private Button attentionButton;

	private Picasso picasso;

	private UserInfoManager userInfoManager;

	/**
	 * Cached by getPageName once a non-blank value has been found.
	 */
	private String pageName;

	WbMsgUserItemDO userItem;

	/**
	 * Listener callbacks post their toasts through this handler; it is destroyed in onDestroy.
	 */
	SafeHandler handler;

	public UserpageSimpleInfoController(Context context, IController parent, WbMsgUserItemDO userItem) {
		super(context);
		setParentController(parent);
		this.userItem = userItem;
		handler = new SafeHandler();

		// The receiver also gets the broadcasts this controller sends after its own follow
		// requests, and that is how the button changes state; it must be paired with the
		// unregister in onDestroy.
		WBBroadcastManager.registerLocalReceiver(userActionReceiver, new IntentFilter("action_attention"));

		userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy()
				.getService("user_info");

		picasso = (Picasso) ServiceProxyFactory.getBaseProxy()
				.getService("picasso");

		// Must come last, because initView uses userInfoManager and picasso.
		initView();
	}

	/**
	 * Returns the cached name, or else reads "page_name" from the parent's model. A blank result
	 * is not treated as cached, so every call retries the lookup until a non-blank value appears;
	 * with no parent or model, it returns whatever the field holds.
	 */
	public String getPageName() {
		if (!StringUtil.isBlank(pageName)) {
			return pageName;
		}

		IController parent = getParentController();
		if (parent != null) {
			IModel model = parent.getModel();
			if (model != null) {
				pageName = (String) model.get("page_name");
			}
		}

		return pageName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Without this, the manager keeps the receiver, and with it this controller, alive after
		// destruction.
		WBBroadcastManager.unregisterLocalReceiver(userActionReceiver);

		if (handler != null) {
			handler.destroy();
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	private void initView() {
		contentView = View.inflate(mContext, R.layout.dN, null);

		// Own-page check compares userItem.userName with the logged-in name, so userItem and its
		// userName must be non-null here. The photo-wall entry and the follow and fan list clicks
		// are only wired on the own page.
		if (userItem.userName.equals(userInfoManager.getUserName())) {
			// show photowall
			contentView.findViewById(R.id.qb).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.qb).setOnClickListener(this);
			contentView.findViewById(R.id.pN).setOnClickListener(this);
			contentView.findViewById(R.id.pU).setOnClickListener(this);
		} else {
			// hide photowall
			contentView.findViewById(R.id.qb).setVisibility(View.GONE);
		}

		LooperPreviewImageView imageView = (LooperPreviewImageView) contentView
				.findViewById(R.id.qa);

		ImageView faceView = (ImageView) contentView.findViewById(R.id.pP);
		ImageView facebadgeView = (ImageView) contentView.findViewById(R.id.pR);

		TextView nickNameView = (TextView) contentView.findViewById(R.id.pY);
		TextView levelView = (TextView) contentView.findViewById(R.id.pW);
		TextView descriptionView = (TextView) contentView.findViewById(R.id.qd);
		TextView attentionNumber = (TextView) contentView.findViewById(R.id.pO);
		TextView fansNumber = (TextView) contentView.findViewById(R.id.pV);
		LinearLayout medalContainer = (LinearLayout) contentView.findViewById(R.id.pX);
		medalContainer.setOnClickListener(this);

		attentionBar = contentView.findViewById(R.id.pS);
		attentionButton = (Button) contentView.findViewById(R.id.pM);

		contentView.findViewById(R.id.qc).setOnClickListener(this);

		// The large image is sized to the full screen dimensions taken from CommonDefine.
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = CommonDefine.screenWidth;
		lp.height = CommonDefine.screenHeight;
		imageView.setLayoutParams(lp);
		imageView.setPageKey(getPageKey());

		attentionButton.setOnClickListener(this);
		contentView.findViewById(R.id.pQ).setOnClickListener(this);
		contentView.findViewById(R.id.pZ).setOnClickListener(this);
		contentView.findViewById(R.id.qe).setOnClickListener(this);

		imageView.setOnClickListener(this);

		// set pic
		if (userItem.photoWallList != null && userItem.photoWallList.size() > 0) {
			// The list is reused if it already exists, so its contents always match the current
			// photo wall.
			if (photoUrls == null) {
				photoUrls = new ArrayList<String>();
			} else {
				photoUrls.clear();
			}
			for (WbMsgPhotoItemDO photoItem : userItem.photoWallList) {
				photoUrls.add(photoItem.photoUrl);
			}

			// With two or more photos the view runs a slideshow. With exactly one, Picasso loads
			// it as a still image, and a blank URL is turned into null so the placeholder shows.
			if (photoUrls.size() > 1) {
				imageView.updateImgUrls(photoUrls);
				imageView.startPreview();
			} else {
				picasso.load(StringUtil.isBlank(photoUrls.get(0)) ? null : photoUrls.get(0))
						.placeholder(R.drawable.bn)
						.into(imageView);
			}
		} else {

			// With no photo wall, the cover URL is used. photoUrls is only filled when that URL is
			// non-blank, so tapping a placeholder opens no preview.
			String picUrl = StringUtil.isBlank(userItem.coverPicUrl) ? null : userItem.coverPicUrl;
			if (!StringUtil.isBlank(userItem.coverPicUrl)) {
				if (photoUrls == null) {
					photoUrls = new ArrayList<String>();
				} else {
					photoUrls.clear();
				}

				photoUrls.add(userItem.coverPicUrl);
			}
			picasso.load(picUrl)
					.placeholder(R.drawable.bn)
					.into(imageView);
		}

		nickNameView.setText(StringUtil
				.truncateWithEllipsis(userItem.nickName));
		WbMsgLoginDO loginInfo = userInfoManager.getLoginInfo();
		if (loginInfo != null) {
			// The level text comes from the login info's level table keyed by levelSequence; it is
			// hidden when nobody is logged in or there is no match.
			if (loginInfo.getUserLevel(userItem.levelSequence) != null) {
				levelView.setVisibility(View.VISIBLE);
				levelView.setText(loginInfo.getUserLevel(userItem.levelSequence).description);
			} else {
				levelView.setVisibility(View.GONE);
			}
		} else {
			levelView.setVisibility(View.GONE);
		}

		descriptionView.setText(StringUtil.toSpannedHtml(userItem.personSignature));

		attentionNumber.setText(String.valueOf(userItem.attentionNumber));
		fansNumber.setText(String.valueOf(userItem.fansNumber));

		picasso.load(StringUtil.isBlank(userItem.facePicUrl) ? null : userItem.facePicUrl)
				.placeholder(R.drawable.bk)
				.into(faceView);

		// The official badge takes precedence over the medal badge: an official user with medals
		// still shows cK.
		if (userItem.isOfficial()) {
			facebadgeView.setVisibility(View.VISIBLE);
			facebadgeView.setImageResource(R.drawable.cK);
		} else {
			if (userItem.medalRespList != null
					&& !userItem.medalRespList.isEmpty()) {
				facebadgeView.setVisibility(View.VISIBLE);
				facebadgeView.setImageResource(R.drawable.cL);
			} else {
				facebadgeView.setVisibility(View.GONE);
			}
		}

		// Old icons are removed first. A 4dp spacer goes before every icon except the first, so
		// three medals give five children: icon, spacer, icon, spacer, icon, each icon 24dp
		// square.
		if (userItem.medalRespList != null && !userItem.medalRespList.isEmpty()) {
			medalContainer.removeAllViews();
			int size = userItem.medalRespList.size();
			for (int i = 0; i < size; ++i) {
				if (i > 0) {
					View spanView = new View(mContext);
					spanView.setLayoutParams(
							new LinearLayout.LayoutParams(UiUtils.dpToPx(4.0F), ViewGroup.LayoutParams.MATCH_PARENT));
					medalContainer.addView(spanView);
				}
				final WbMsgMedalItemDO medal = userItem.medalRespList.get(i);
				ImageView medalIcon = new ImageView(mContext);
				medalIcon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(24.0F), UiUtils.dpToPx(24.0F)));
				picasso.load(medal.mediaUrl)
						.placeholder(R.drawable.bm)
						.into(medalIcon);
				medalContainer.addView(medalIcon);

			}

			medalContainer.setVisibility(View.VISIBLE);
		} else {
			medalContainer.setVisibility(View.GONE);
		}

		// Runs after attentionBar and attentionButton have been bound above.
		updateAttentionState();
	}

	/**
	 * Hides the follow bar only when the logged-in user is viewing their own page. It is shown
	 * when nobody is logged in or the names differ, with its label and background taken from
	 * isAttention. Called from initView and from the broadcast receiver.
	 */
	final void updateAttentionState() {
		if (userItem == null) {
			return;
		}

		WbMsgLoginDO loginInfo = userInfoManager.getLoginInfo();
		if (loginInfo == null || !userItem.userName.equals(loginInfo.userName)) {
			attentionBar.setVisibility(View.VISIBLE);
			if (userItem.isAttention()) {
				attentionButton.setText("取消关注");
				attentionButton.setBackgroundResource(R.drawable.aH);
			} else {
				attentionButton.setText("关注");
				attentionButton.setBackgroundResource(R.drawable.aK);
			}

		} else {
			attentionBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qa:
			// The preview opens only when at least one URL was collected in initView.
			if (photoUrls != null && !photoUrls.isEmpty()) {
				StaUtils.trackPageEvent(getPageName(), "ppt");
				ImagePreviewActivity.gotoPage(mContext, photoUrls);
			}
			break;
		case R.id.qb:
			// jump to photowall
			openPhotoWall();

			break;

		case R.id.pQ:
			StaUtils.trackPageEvent(getPageName(), "header");

			// On the own page the avatar opens profile editing; for other users it opens a
			// full-size preview of the face picture.
			if (userItem.userName.equals(userInfoManager.getUserName())) {
				openModifyUserInfo();
			} else {

				showFacePreview(userItem);
			}

			break;

		case R.id.pZ:
		// The nickname and signature areas open editing only on the own page; on other users'
		// pages these clicks are ignored.
		case R.id.qe:
			if (userItem.userName.equals(userInfoManager.getUserName())) {
				StaUtils.trackPageEvent(getPageName(), "header");
				openModifyUserInfo();
			}

			break;
		case R.id.pX:
			StaUtils.trackPageEvent(getPageName(), "medal");
			WBWebviewActivity.gotoPage(mContext,
					mContext.getString(R.string.ct));
			break;

		case R.id.pN:
			openAttentionList();
			break;

		case R.id.pU:
			openFansList();
			break;

		case R.id.pM:
			if (userItem == null) {
				break;
			}

			// The tracking event is chosen from the state before the toggle, so "cancelAttention"
			// is logged while the user is still followed.
			if (userItem.isAttention()) {
				StaUtils.trackPageEvent(getPageName(), "cancelAttention");
			} else {
				StaUtils.trackPageEvent(getPageName(), "attention");
			}
			toggleAttention();

			break;
		case R.id.qc:
			StaUtils.trackPageEvent(getPageName(), "mail");
			sendPrivateMessage();
			break;

		default:
			break;
		}
	}

	/**
	 * Starts the edit screen and, when the context is an Activity, finishes it, so this page
	 * closes behind the editor.
	 */
	private void openModifyUserInfo() {
		Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
		mContext.startActivity(intent);

		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	private void showFacePreview(WbMsgUserItemDO user) {
		if (user == null) {
			return;
		}

		if (!StringUtil.isBlank(user.facePicUrl)) {
			ImagePreviewActivity.gotoPage(mContext, user.facePicUrl);
		}

	}

	/**
	 * Builds PhotoItems from the logged-in user's photo wall in the login info, not from userItem;
	 * it passes null when there is no login info or no list.
	 */
	private void openPhotoWall() {
		WbMsgLoginDO loginInfo = userInfoManager.getLoginInfo();
		List<PhotoItem> photoList = null;
		if (loginInfo != null) {
			List<WbMsgPhotoItemDO> wbMsgPhotoItemList = loginInfo.photoWallList;
			if (wbMsgPhotoItemList != null) {
				photoList = new ArrayList<PhotoItem>();
				for (WbMsgPhotoItemDO wbMsgPhotoItem : wbMsgPhotoItemList) {
					PhotoItem photoItem = new PhotoItem();
					photoItem.photoId = wbMsgPhotoItem.photoId;
					photoItem.picUrl = wbMsgPhotoItem.photoUrl;
					photoList.add(photoItem);
				}
			}
		}
		PhotoActivity.gotoPage(mContext, photoList);
	}

	private void openAttentionList() {
		Intent intent = new Intent(mContext, AttentionActivity.class);
		mContext.startActivity(intent);
	}

	private void openFansList() {
		Intent intent = new Intent(mContext, FansActivity.class);
		mContext.startActivity(intent);
	}

	private void sendPrivateMessage() {
		if (userItem == null || StringUtil.isBlank(userItem.userName)) {
			return;
		}

		// A user cannot message themselves, so on the own page this does nothing.
		if (!userItem.userName.equals(userInfoManager.getUserName())) {
			SendPrivateMsgActivity.gotoPage(mContext, userItem.userName, userItem.nickName);
		}
	}

	/**
	 * Only picks the request; the local isAttention flag is changed later, by the receiver, once
	 * the success broadcast arrives.
	 */
	private void toggleAttention() {
		if (userItem == null) {
			return;
		}

		if (userItem.isAttention()) {
			requestCancelAttention();
		} else {
			requestAttention();
		}
	}

	private void requestAttention() {
		WbMsgAttentionReq req = new WbMsgAttentionReq();
		req.userName = userItem.userName;
		AttentionHelper helper = new AttentionHelper(req);
		helper.setListener(attentionListener);
		ApiHandler apiHandler = new ApiHandler();
		// The reply is delivered to attentionListener.
		apiHandler.sendAsync("requestAttention", helper);
	}

	private void requestCancelAttention() {
		WbMsgAttentionReq req = new WbMsgAttentionReq();
		req.userName = userItem.userName;
		CancelAttentionHelper helper = new CancelAttentionHelper(req);
		helper.setListener(cancelAttentionListener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestCancelAttention", helper);
	}

	/**
	 * On success it broadcasts action "add", so every registered receiver, this one included,
	 * marks the user as followed. The toast is posted through handler: a success message, or an
	 * API error message chosen by errorCode.
	 */
	private OnDataReceivedListener attentionListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(final int resultCode, final int errorCode, Object... v) {
			if (userItem != null) {
				if (resultCode == 0) {

					Intent intent = new Intent("action_attention");
					intent.putExtra("key_username", userItem.userName);
					intent.putExtra("key_action", "add");
					WBBroadcastManager.sendLocalBroadcast(intent);
				}

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (resultCode == 0) {
							UiUtils.showToast(mContext, R.string.J, UiUtils.TOAST_SUCCESS);
						} else {
							ApiErrToast.showApiError(mContext, errorCode);
						}
					}
				});
			}
		}

	};

	/**
	 * Mirrors attentionListener with action "cancel", except that a failure shows a fixed failure
	 * toast instead of using errorCode.
	 */
	private OnDataReceivedListener cancelAttentionListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(final int resultCode, int errorCode, Object... v) {
			if (userItem != null) {

				if (resultCode == 0) {

					Intent intent = new Intent("action_attention");
					intent.putExtra("key_username", userItem.userName);
					intent.putExtra("key_action", "cancel");
					WBBroadcastManager.sendLocalBroadcast(intent);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (resultCode == 0) {
							UiUtils.showToast(mContext, R.string.L, UiUtils.TOAST_SUCCESS);
						} else {
							UiUtils.showToast(mContext, R.string.K, UiUtils.TOAST_FAIL);
						}
					}
				});
			}
		}

	};

	/**
	 * Ignores broadcasts that lack a username or an action. isAttention only changes when the
	 * username matches, and an unknown action leaves it unchanged. The button is redrawn for every
	 * broadcast that has both extras, even one naming another user.
	 */
	private BroadcastReceiver userActionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (userItem == null) {
				return;
			}

			String userName = intent.getStringExtra("key_username");
			String action = intent.getStringExtra("key_action");
			if (StringUtil.isBlank(userName) || StringUtil.isBlank(action)) {
				return;
			}

			if (userName.equals(userItem.userName)) {

				if ("add".equals(action)) {
					userItem.isAttention = 1;
				} else if ("cancel".equals(action)) {
					userItem.isAttention = 0;
				}
			}

			updateAttentionState();
		}

	};

}
