/*
 * Shows the signed-in user's follower list by placing a FansController's view inside this
 * activity's frame and setting up the title bar. onCreate builds the controller first, because
 * initView needs its content view. It then listens for local login broadcasts and starts login if
 * nobody is signed in. A successful login refreshes the list, and any other login result closes
 * the page. The controller reports item clicks as EVENT_ITEM_CLICKED, and processMessageDelegate
 * turns them into a jump to that user's page.
 */
package com.dratevik.wildbirds.modules.user.fansattention.fans;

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

public class FansActivity extends BaseActivity implements View.OnClickListener {

	//接收登录结果的广播
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The login outcome arrives in the "action" extra, not in the intent's own action.
			// Only "login_success" counts as success.
			String action = intent.getStringExtra("action");
			boolean login = "login_success".equals(action);
			if (login && mFansController != null) {
				mFansController.refresh();
			} else {
				// A cancelled or failed login leaves the page, since the list cannot load without
				// a user. The page also closes if the controller is null.
				FansActivity.this.finish();
			}
		}
	};

	FansController mFansController;

    @Override
    protected String getPageName() {
        return "Page_Fans";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aG);

		mFansController = new FansController(this);
		mFansController.setParentController(this);
		// Passes "Page_Fans" down so the controller's item-click tracking is tagged with this
		// page.
		mFansController.setPageName(getPageName());

		initTitlebar();
		initView();

		// The receiver is registered before login is started, so the result of that login cannot
		// be missed.
		WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));
		UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
		if (!userInfoManager.isLoggedIn()) {
			LoginEntry.startLogin(this);
		}

	}

	private void initTitlebar() {
		TextView title = (TextView) findViewById(R.id.gy);
		title.setText("我的粉丝");

		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}

	private void initView() {
		FrameLayout contentViewContainer = (FrameLayout) findViewById(R.id.dX);
		// Clearing the container first makes the controller's view its only child.
		contentViewContainer.removeAllViews();
		View v = mFansController.getContentView();
		contentViewContainer.addView(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate. The controller is then destroyed so its own
		// receiver and list logic are released.
		WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
		if (mFansController != null) {
			mFansController.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gm:
				this.processMessage(101);
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean processMessageDelegate(int messageId, Object... params) {
		switch (messageId) {
			case FansController.EVENT_ITEM_CLICKED:
				// A click event with no payload is still consumed, so it never reaches the base
				// class.
				if (params == null || params.length <= 0) {
					return true;
				}

				// A payload of any other type is consumed without navigating.
				if (params[0] instanceof WbMsgUserItemDO) {
                    StaUtils.trackPageEvent(getPageName(), "page");
					WbMsgUserItemDO followUserItem = (WbMsgUserItemDO) params[0];
					UserpageActivity.gotoPage(this, followUserItem.userName, followUserItem.nickName);
				}
				return true;
		}

		// Every message other than EVENT_ITEM_CLICKED, including 101 from the title-bar button, is
		// left to the base class.
		return super.processMessageDelegate(messageId, params);
	}
}
