/*
 * Acts as the WeChat callback screen for both outgoing shares and authorization-code requests.
 * sendShare stores the share content and scene in static fields, then starts this activity with a
 * marker extra. onCreate registers the WeChat API if needed and passes the intent to WeChat. Only
 * when the marker is present does it share to the chosen scene, and then it finishes. When WeChat
 * calls back, onResp sorts the response by error code and type and sends a local broadcast
 * describing the outcome. The channel reported for a share result is whichever scene was last
 * passed to sendShare, because the scene stays in a static field.
 */
package com.dratevik.wildbirds.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.share.WBShareConstants;
import com.dratevik.wildbirds.modules.common.share.wechat.WXEntry;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Written by sendShare before the activity starts, then read in onCreate and in the result
	 * handlers; a later sendShare overwrites both.
	 */
	private static ShareInfo mShareInfo;
	private static int mScene;

	private WXEntry mWXEntry;

	public static void sendShare(Context context, ShareInfo info, int scene) {
		if (context == null) {
			return;
		}

		if (info == null) {
			return;
		}

		mShareInfo = info;
		mScene = scene;

		Intent intent = new Intent(context, WXEntryActivity.class);
		// Marks launches from this app so that onCreate shares only then; launches carrying a
		// WeChat callback lack it and just dispatch the response.
		intent.putExtra("from", "yeniao_android");
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWXEntry = WXEntry.getInstance();

		if (!mWXEntry.isRegistered()) {
			mWXEntry.register(this, WBShareConstants.getWechatAppId());
		}

		// Without the WeChat client, no intent is handled and no share is sent; the screen closes
		// after a toast.
		if (!mWXEntry.isInstalled()) {
			UiUtils.showToast(this, "微信客户端未安装", UiUtils.TOAST_FAIL);
			finish();
		} else {
			mWXEntry.handleIntent(getIntent(), this);

			if ("yeniao_android".equals(getIntent().getStringExtra("from"))) {
				share(mScene);
			}

			// Finishing in both branches means the screen never stays open.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWXEntry.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void share(int scene) {
		// Scenes 0, 1 and 2 each call WXEntry.share with that same number; any other value shares
		// nothing.
		switch (scene) {
		case 0:
			shareToWechat();
			break;

		case 1:
			shareToPenyouquan();
			break;
			
		case 2:
			shareToWechatFavorites();
			break;

		default:
			break;
		}
	}

	private void shareToWechat() {
		if (mShareInfo != null) {
			mWXEntry.share(mShareInfo, 0);
		}
	}

	private void shareToPenyouquan() {
		if (mShareInfo != null) {
			mWXEntry.share(mShareInfo, 1);
		}
	}

	private void shareToWechatFavorites() {
		if (mShareInfo != null) {
			mWXEntry.share(mShareInfo, 2);
		}
	}
	
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp == null) {
			return;
		}

		// Responses are split by type: SendMessageToWX results become share broadcasts and
		// SendAuth results become request-code broadcasts. Any other type, or an unlisted error
		// code, is ignored.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendMessageToWX.Resp) {
				shareSuccess();
			} else if (resp instanceof SendAuth.Resp) {
				requestCodeSuccess((SendAuth.Resp) resp);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp instanceof SendMessageToWX.Resp) {
				shareCancel();
			} else if (resp instanceof SendAuth.Resp) {
				requestCodeCancel((SendAuth.Resp) resp);
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_COMM:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			if (resp instanceof SendMessageToWX.Resp) {
				shareFailed();
			} else if (resp instanceof SendAuth.Resp) {
				requestCodeFailed((SendAuth.Resp) resp);
			}
			break;
		default:
			break;
		}
	}


	private void shareSuccess() {
		UiUtils.showToast(this, R.string.dz, UiUtils.TOAST_SUCCESS);
		// Here result 1 means success, 2 failure and 3 cancel, matching the request-code
		// broadcasts; key_data is added only when Share.getData returns non-blank text.
		Intent intent = new Intent("action_share");
		intent.putExtra("key_channel", getChannel(mScene));
		intent.putExtra("key_result", 1);
		String data = Share.getData();
		if (!StringUtil.isBlank(data)) {
			intent.putExtra("key_data", data);
		}
		WBBroadcastManager.sendLocalBroadcast(intent);
	}

	private void shareCancel() {
		UiUtils.showToast(this, R.string.dx, UiUtils.TOAST_FAIL);
		Intent intent = new Intent("action_share");
		intent.putExtra("key_channel", getChannel(mScene));
		intent.putExtra("key_result", 3);
		String data = Share.getData();
		if (!StringUtil.isBlank(data)) {
			intent.putExtra("key_data", data);
		}
		WBBroadcastManager.sendLocalBroadcast(intent);
	}

	private void shareFailed() {
		UiUtils.showToast(this, R.string.dy, UiUtils.TOAST_FAIL);
		Intent intent = new Intent("action_share");
		intent.putExtra("key_channel", getChannel(mScene));
		intent.putExtra("key_result", 2);
		String data = Share.getData();
		if (!StringUtil.isBlank(data)) {
			intent.putExtra("key_data", data);
		}
		WBBroadcastManager.sendLocalBroadcast(intent);
	}

	private void requestCodeSuccess(SendAuth.Resp resp) {
		// State and code are copied from the response for every outcome, so receivers check
		// key_result before using the code.
		Intent intent = new Intent("action_wechat_request_code");
		intent.putExtra("key_state", resp.state);
		intent.putExtra("key_code", resp.code);
		intent.putExtra("key_result", 1);
		WBBroadcastManager.sendLocalBroadcast(intent);
	}

	private void requestCodeCancel(SendAuth.Resp resp) {
		Intent intent = new Intent("action_wechat_request_code");
		intent.putExtra("key_state", resp.state);
		intent.putExtra("key_code", resp.code);
		intent.putExtra("key_result", 3);
		WBBroadcastManager.sendLocalBroadcast(intent);
	}

	private void requestCodeFailed(SendAuth.Resp resp) {
		Intent intent = new Intent("action_wechat_request_code");
		intent.putExtra("key_state", resp.state);
		intent.putExtra("key_code", resp.code);
		intent.putExtra("key_result", 2);
		WBBroadcastManager.sendLocalBroadcast(intent);
	}

	
	/**
	 * Returns null for an unknown scene, so the broadcast then carries a null channel.
	 */
	private String getChannel(int scene) {
		String channel = null;
		switch (scene) {
		case 0:
			channel = "wechat_session";
			break;

		case 1:
			channel = "wechat_timeline";
			break;
			
		case 2:
			channel = "wechat_favorite";
			break;

		default:
			break;
		}

		return channel;
	}
}
