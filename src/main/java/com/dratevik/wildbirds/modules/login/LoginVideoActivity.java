/*
 * Runs the login screen, which offers phone and password login, WeChat authorization, and links to
 * registration and password recovery. Password login is sent through ApiHandler.sendAsync with a
 * LoginHelper, and the result returns to mOnDataReceivedListener. WeChat login returns an
 * authorization code through the "action_wechat_request_code" local broadcast, and that code is
 * passed to WechatLogin.requestLogin. Both paths hide the progress dialog, then either open
 * MainActivity (when the origin is guide, splash or settings) or just close. The three local
 * receivers live from onCreate to onDestroy, and leaving with back first broadcasts a cancelled
 * login.
 */
package com.dratevik.wildbirds.modules.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.LoginHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.wechat.WechatLogin;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class LoginVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Origin tag from the "from" extra, possibly null. It picks between gotoMain and finish on
     * success, decides how back leaves, and is forwarded to the registration and recovery screens.
     */
    String mFrom;
    private ImageView mBgIv;

    private EditText mMobileEt;
    private EditText mPasswordEt;

    private CommonProgressDialog mProgressDialog;
    private ApiHandler mApiHandler;
    private WechatLogin mWechatLogin;

    /**
     * Password-login callback. It may run off the main thread, so all UI work is posted with
     * runOnUiThread. A resultCode of 0 means success; otherwise errorCode -1207 and -1208 get
     * their own toasts and any other code gets a generic failure toast.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int resultCode, final int errorCode, Object... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dimissProgressDialog();
                    if(resultCode == 0) {
                        // The same origin check appears in mLoginReceiver, so the two branches
                        // must be changed together.
                        if ("from_guide".equals(mFrom) || "from_splash".equals(mFrom) || "from_setting".equals(mFrom)) {
                            gotoMain();
                        } else {
                            finish();
                        }
                    } else if(errorCode == -1207) {
                        UiUtils.showToast(LoginVideoActivity.this, "用户不存在", UiUtils.TOAST_FAIL);
                    } else if(errorCode == -1208) {
                        UiUtils.showToast(LoginVideoActivity.this, "用户名或密码错误", UiUtils.TOAST_FAIL);
                    } else {
                        UiUtils.showToast(LoginVideoActivity.this, "登录失败", UiUtils.TOAST_FAIL);
                    }
                }
            });
        }
    };

    /**
     * Closes this screen once registration broadcasts "action_register" with success true. A
     * missing extra defaults to false and is ignored.
     */
    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = intent.getBooleanExtra("success", false);
            if(isSuccess) {
                finish();
            }
        }
    };

    /**
     * This receiver also gets the "login_failed" broadcast this activity sends on back. That only
     * dismisses the dialog, because navigation happens only for "login_success".
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dimissProgressDialog();
            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                if ("from_guide".equals(mFrom) || "from_splash".equals(mFrom) || "from_setting".equals(mFrom)) {
                    gotoMain();
                } else {
                    finish();
                }
            }
        }
    };

    private BroadcastReceiver mWechatRequestCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result defaults to -1 when the extra is absent. Only 1 is handled; any other
            // value is ignored with no message.
            int result = intent.getIntExtra("key_result", -1);
            if(result == 1) {
                String code = intent.getStringExtra("key_code");
                if(StringUtil.isBlank(code)) {
                    UiUtils.showToast(context, "微信授权失败", UiUtils.TOAST_FAIL);
                } else {
                    // The dialog stays up until one of the login receivers or listeners dismisses
                    // it.
                    showProgressDialog();
                    requestWechatAccessToken(code);
                }
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Page_Login";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bA);
        mFrom = getIntent().getStringExtra("from");

        initView();
        initProgressDialog();
        mApiHandler = new ApiHandler();
        mWechatLogin = new WechatLogin();

        // These are unregistered in onDestroy, so no receiver outlives the activity.
        WBBroadcastManager.registerLocalReceiver(mRegisterReceiver, new IntentFilter("action_register"));
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));
        WBBroadcastManager.registerLocalReceiver(mWechatRequestCodeReceiver, new IntentFilter("action_wechat_request_code"));
    }

    private void initView() {
        mBgIv = (ImageView) findViewById(R.id.iq);
        // Dims the background image to 30% opacity.
        mBgIv.setAlpha(0.3f);
        ((Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso")).load(R.drawable.dg).into(mBgIv);

        mMobileEt = (EditText) findViewById(R.id.in);
        mPasswordEt = (EditText) findViewById(R.id.io);

        findViewById(R.id.im).setOnClickListener(this);
        findViewById(R.id.ip).setOnClickListener(this);
        findViewById(R.id.il).setOnClickListener(this);

        View wechatLoginBtn = findViewById(R.id.ir);
        wechatLoginBtn.setOnClickListener(this);
        // On screens whose getScreenHeight is at most 800, the WeChat button gets a 40dp top
        // margin. The cast assumes its parent is a LinearLayout.
        if(UiUtils.getScreenHeight() <= 800) {
            LinearLayout.LayoutParams wechatLoginBtnLP = (LinearLayout.LayoutParams) wechatLoginBtn.getLayoutParams();
            wechatLoginBtnLP.topMargin = UiUtils.dpToPx(40.0F);
            wechatLoginBtn.setLayoutParams(wechatLoginBtnLP);
        }
    }

    private void initProgressDialog() {
        mProgressDialog = new CommonProgressDialog(this);
        mProgressDialog.setMessage("正在登录...");
        mProgressDialog.setOffsetY(45);
        // Back cannot close the dialog, so it disappears only through dimissProgressDialog.
        mProgressDialog.setCancelable(false);
    }

    final void showProgressDialog() {
        // Skips showing while finishing or already showing. Any exception from show is logged
        // rather than thrown.
        if(!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            } catch (Throwable throwable) {
                WBLog.logException(throwable);
            }
        }
    }

    final void dimissProgressDialog() {
        // Does nothing when the dialog is absent or hidden, so callers can call it repeatedly.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Throwable throwable) {
                WBLog.logException(throwable);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dimissProgressDialog();
        WBBroadcastManager.unregisterLocalReceiver(mRegisterReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mWechatRequestCodeReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im:
                login();
                break;
            case R.id.ip:
                register();
                break;
            case R.id.il:
                forgetPassword();
                break;
            case R.id.ir:
                wechatLogin();
                break;
            // Tracks the same back event and takes the same path as onBackPressed.
            case R.id.gm:
                StaUtils.trackPageEvent(getPageName(), "back");
                processMessage(101);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        StaUtils.trackPageEvent(getPageName(), "back");
        processMessage(101);
    }

    @Override
    protected boolean processMessageDelegate(int message, Object... params) {
        if (message == 101) {
            // Tells listeners the login was cancelled. It is sent before any exit path below.
            Intent intent = new Intent("action_login");
            intent.putExtra("action", "login_failed");
            intent.putExtra("isCancel", true);
            WBBroadcastManager.sendLocalBroadcast(intent);
            // Without an origin, this screen just closes and returns to the previous one.
            // From guide or splash, message 101 falls through to the base class. Every other
            // origin, including settings, closes this screen and exits the app.
            if(StringUtil.isBlank(mFrom)) {
                finish();
                return true;
            }
            if(!"from_guide".equals(mFrom) && !"from_splash".equals(mFrom)) {
                finish();
                WBActivityManager.exitApp();
                return true;
            }
        }
        return super.processMessageDelegate(message, params);
    }

    private void wechatLogin() {
        if(mWechatLogin != null) {
            // The "starting" toast shows first. A failure toast follows only when sendAuthRequest
            // returns false.
            UiUtils.showToast(this, "正在启动微信登录...", UiUtils.TOAST_SUCCESS);
            if(!mWechatLogin.sendAuthRequest(this)) {
                UiUtils.showToast(this, "调用微信登录失败", UiUtils.TOAST_FAIL);
            }
        }
    }

    final void requestWechatAccessToken(String code) {
        if(mWechatLogin != null) {
            mWechatLogin.requestLogin(code);
        }
    }

    private void login() {
        // Checks run in order: network, phone format, then a non-blank password. The first failure
        // shows a toast and returns without sending a request.
        if(!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(this, R.string.dG, UiUtils.TOAST_FAIL);
            return;
        }

        String mobile = mMobileEt.getText().toString();
        if(!StringUtil.isMobilePhone(mobile)) {
            UiUtils.showToast(this, "手机号不合法", UiUtils.TOAST_FAIL);
            return;
        }

        String password = mPasswordEt.getText().toString();
        if(StringUtil.isBlank(password)) {
            UiUtils.showToast(this, "密码不可为空", UiUtils.TOAST_FAIL);
            return;
        }

        WbMsgLoginReq req = new WbMsgLoginReq();
        // Type and area code are fixed. Only the mobile and password come from the form.
        req.type = 1;
        req.areaCode = "+86";
        req.mobile = mobile;
        req.password = password;

        LoginHelper helper = new LoginHelper(req);
        helper.setListener(mOnDataReceivedListener);
        mApiHandler.sendAsync("requestLogin", helper);

        // The request is already dispatched; the dialog is dismissed by mOnDataReceivedListener
        // when the result arrives.
        showProgressDialog();
    }

    private void forgetPassword() {
        Intent intent = new Intent(this, RetrievePwdStepOneActivity.class);
        // The origin is passed on only when non-blank, so later screens can apply the same rules.
        if(!StringUtil.isBlank(mFrom)) {
            intent.putExtra("from", mFrom);
        }
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(this, RegisterStepOneActivity.class);
        if(!StringUtil.isBlank(mFrom)) {
            intent.putExtra("from", mFrom);
        }
        startActivity(intent);
    }

    final void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing after the start removes the login screen from the back stack.
        finish();
    }
}
