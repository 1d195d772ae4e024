/*
 * Hosts the followed-users list in a screen: onCreate builds an AttentionController, places its
 * view in the body frame, and starts login when no user is signed in. A local login broadcast
 * either reloads the controller's list or closes the screen. Item taps raised by the controller
 * open the tapped user's page. The controller must exist before initView runs, because initView
 * inserts the controller's content view.
 */
package com.dratevik.wildbirds.modules.user.fansattention.attention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;

public class AttentionActivity extends BaseActivity implements View.OnClickListener {

	AttentionController mAttentionController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.K);

		mAttentionController = new AttentionController(this);
		mAttentionController.setParentController(this);
		mAttentionController.setPageName(getPageName());

		initTitlebar();
		initView();

		// The receiver is registered before login may be started below, so the result of that
		// login reaches mLoginReceiver.
		WBBroadcastManager.registerLocalReceiver(mLoginReceiver,
				new IntentFilter("action_login"));

		UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory
				.getBaseProxy().getProxy("user_info");
		if (!mUserInfoManager.isLoggedIn()) {
			LoginEntry.startLogin(this);
		}
	}

	private void initTitlebar() {
		TextView title = (TextView) findViewById(R.id.gy);
		title.setText("我的关注");
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}

	private void initView() {
		FrameLayout bodyView = (FrameLayout) findViewById(R.id.ai);
		// Clearing the frame first means the body frame holds one copy of the controller view.
		bodyView.removeAllViews();
		bodyView.addView(mAttentionController.getContentView());
	}

	@Override
	protected String getPageName() {
		return "Page_Attention";
	}

	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing action extra compares unequal, so it counts as failure and the screen
			// finishes, as it also does when the controller is null.
			boolean isLogin = "login_success".equals(intent
					.getStringExtra("action"));

			if (isLogin && mAttentionController != null) {
				mAttentionController.refresh();
			} else {
				finish();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate; the controller then releases its own
		// receiver and list logic.
		WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
		if (mAttentionController != null) {
			mAttentionController.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			processMessage(101);
			break;
		}
	}

	@Override
	protected boolean processMessageDelegate(int msg, Object... params) {
		boolean handled = true;
		switch (msg) {

		case AttentionController.EVENT_ITEM_CLICKED:
			// The case still returns true when params are empty or hold another type, so such
			// messages are consumed without navigating.
			if (params != null && params.length > 0) {
				Object data = params[0];
				if (data instanceof WbMsgUserItemDO) {
					StaUtils.trackPageEvent(getPageName(), "page");
					WbMsgUserItemDO mUserDO = (WbMsgUserItemDO) data;
					UserpageActivity.gotoPage(this, mUserDO.userName,
							mUserDO.nickName);
				}
			}
			break;

		default:
			handled = super.processMessageDelegate(msg, params);
			break;
		}
		return handled;
	}
}
