/*
 * Lets the user edit their nickname, send it to the server and, on success, copy it into the
 * locally stored login info. save() checks the network and the text, then takes the nickname and
 * the current gender, age and signature into the mModified fields before it sends an async modify
 * request. The response listener reads those fields back to update and save the login info and to
 * broadcast the change. On the UI thread it then shows a success toast, an optional award reminder
 * and closes the page, or on failure shows a toast chosen by error code.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.ModifyUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgModifyUserInfoReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class SetUsernickAcitivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mUsernickEt;
	
	/**
	 * Filled in by save() before the request is sent and read by the response listener, so the
	 * local update writes the same values that went to the server.
	 */
	String mModifiedNickName;;
	int mModifiedGender;
	int mModifiedAge;
	String mModifiedSignature;
	
	/**
	 * Looked up once when the activity object is built, and shared by save() and the response
	 * listener.
	 */
	UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().findService("user_info");

	@Override
	protected String getPageName() {
		return "Page_ModifyNick";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cU);

		initTitlebar();
		this.initView();
	}

	private void initTitlebar() {
		TextView titleTv = (TextView) findViewById(R.id.gy);
		titleTv.setText("设置昵称");

		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);

		TextView saveTv = (TextView) findViewById(R.id.gu);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText("保存");
		saveTv.setOnClickListener(this);
	}

	private void initView() {
		findViewById(R.id.mM).setOnClickListener(this);
		mUsernickEt = (EditText) findViewById(R.id.mN);
	}

	@Override
	public void onBackPressed() {
		// System back takes the same path as the title-bar back button, and unsaved text is
		// dropped.
		processMessage(102);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			processMessage(102);
			break;
		case R.id.gu:
			StaUtils.trackPageEvent(getPageName(), "save");
			this.save();
			break;
		case R.id.mM:
			// Only empties the field; nothing is sent until save runs.
			mUsernickEt.getText().clear();
			break;

		default:
			break;
		}
	}

	private void save() {
		// Network is checked before the text, so an offline user sees the network toast even when
		// the nickname is also invalid.
		if (!NetWorkUtils.isNetworkConnected(this)) {
			UiUtils.showToast(this, R.string.dG, UiUtils.TOAST_FAIL);
			return;
		}

		String nickName = mUsernickEt.getText().toString();

		// Checks run in order and only the first failing one shows a toast: blank, then the
		// reserved prefix, then the GBK length limit of 20.
		if (StringUtil.isBlank(nickName)) {
			UiUtils.showToast(this, R.string.dS, UiUtils.TOAST_FAIL);
		} else if (nickName.startsWith("野鸟")) {
			UiUtils.showToast(this, "昵称不可以\"野鸟\"开头哦", UiUtils.TOAST_FAIL);
		} else if (StringUtil.getGbkLength(nickName) > 20) {
			UiUtils.showToast(this, R.string.dT, UiUtils.TOAST_FAIL);
		} else {
			// 修改昵称
			WbMsgLoginDO loginInfo = mUserInfoManager.getLoginInfo();
			mModifiedNickName = nickName;
			mModifiedGender=loginInfo.gender;
			mModifiedAge=loginInfo.age;
			mModifiedSignature=loginInfo.personSignature;
			
			WbMsgModifyUserInfoReq modifyuserinfoReq = new WbMsgModifyUserInfoReq();
			modifyuserinfoReq.nickName = nickName;
			modifyuserinfoReq.gender=loginInfo.gender;
			modifyuserinfoReq.age=loginInfo.age;
			modifyuserinfoReq.personSignature=loginInfo.personSignature;
			
			ModifyUserInfoHelper modifyuserinfoHelper = new ModifyUserInfoHelper(modifyuserinfoReq);
			modifyuserinfoHelper.setListener(mOnDataReceivedListener);

			ApiHandler handler = new ApiHandler();
			handler.sendAsync("requestModifyUserInfo", modifyuserinfoHelper);
		}
	}
	
	private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(final int result, final int errorCode, final Object... data) {
			
			// The local copy is updated before the isFinishing check, so it still happens if the
			// page is closing when the response arrives.
			if (result == 0 && mUserInfoManager != null) {
				//修改的个人信息直接反映到本地
				WbMsgLoginDO wmldo = mUserInfoManager.getLoginInfo();
				if (wmldo != null) {
					wmldo.nickName = mModifiedNickName;
					wmldo.gender = mModifiedGender;
					wmldo.age = mModifiedAge;
					wmldo.personSignature = mModifiedSignature;
					mUserInfoManager.saveLoginInfo(wmldo);
					// 发送更新广播
					WBBroadcastManager.sendLocalBroadcast(new Intent("action_modify_user_info"));
				}
			}

			// Toasts, the award reminder and finish() are skipped once the activity is finishing.
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (result == 0) {
							UiUtils.showToast(SetUsernickAcitivity.this, "保存成功", UiUtils.TOAST_SUCCESS);
							// The award data is optional: only a first element of type
							// WbMsgAwardDO triggers the reminder, and the page finishes either
							// way.
							if(data != null && data.length > 0) {
								Object obj = data[0];
								if(obj instanceof WbMsgAwardDO) {
									WbMsgAwardDO awardDO = (WbMsgAwardDO) obj;
									AwardRemindManager awardRemindManager = new AwardRemindManager();
									awardRemindManager.showAwardRemind(SetUsernickAcitivity.this, awardDO);
								}
							}
							
							SetUsernickAcitivity.this.finish();
						} else {
							// Error code -1206 gets its own toast; every other failure gets the
							// same retry toast and the page stays open.
							if(errorCode == -1206 ){
								UiUtils.showToast(SetUsernickAcitivity.this, "昵称已被使用", UiUtils.TOAST_FAIL);
							}else{
								UiUtils.showToast(SetUsernickAcitivity.this, "保存失败，请稍后重试", UiUtils.TOAST_FAIL);
							}
						}
					}
				});
			}
		}
	};

}
