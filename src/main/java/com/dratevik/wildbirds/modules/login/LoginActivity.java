/*
 * Shows the login form with back and register entries in the title bar, plus views that open
 * password retrieval and start login. A login tap checks network, mobile number and password, then
 * sends a LoginHelper request asynchronously; its listener finishes the activity on success or
 * shows an error toast. Backing out broadcasts a cancelled login failure on the local
 * "action_login" channel, and a successful registration reported on "action_register" also closes
 * this screen. That receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dratevik.wildbirds.modules.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.LoginHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ApiHandler mApiHandler;
    private EditText mMobileEt;
    private EditText mPasswordEt;

    @Override
    protected String getPageName() {
        return "Page_Login";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bz);
        initTitlebar();
        initView();

        // The handler is created here so it exists before any login tap can use it.
        mApiHandler = new ApiHandler();

        // Registration runs in separate activities; this receiver lets their success broadcast
        // close the login screen.
        WBBroadcastManager.registerLocalReceiver(mRegisterReceiver,
                new IntentFilter("action_register"));
    }

    private void initTitlebar() {
        TextView tv = (TextView) findViewById(R.id.gy);
        tv.setText("登录");

        tv = (TextView) findViewById(R.id.gm);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getString(R.string.aI));
        tv.setOnClickListener(this);

        tv = (TextView) findViewById(R.id.gu);
        tv.setVisibility(View.VISIBLE);
        tv.setText("注册");
        tv.setOnClickListener(this);
    }

    private void initView() {
        mMobileEt = (EditText) findViewById(R.id.in);
        mPasswordEt = (EditText) findViewById(R.id.io);

        findViewById(R.id.il).setOnClickListener(this);
        findViewById(R.id.im).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        WBBroadcastManager.unregisterLocalReceiver(mRegisterReceiver);
    }

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int resultCode, final int errorCode, Object... params) {
            // The callback may arrive off the main thread, so finishing and toasts are posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // resultCode 0 means success and simply closes the screen; otherwise errorCode
                    // picks one of two specific messages or a generic failure toast.
                    if (resultCode == 0) {
                        finish();
                    } else {
                        //登录失败
                        if (errorCode == -1207) {
                            UiUtils.showToast(LoginActivity.this, "用户不存在", Toast.LENGTH_LONG);
                        } else if (errorCode == -1208) {
                            UiUtils.showToast(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_LONG);
                        } else {
                            UiUtils.showToast(LoginActivity.this, "登录失败", Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                StaUtils.trackPageEvent(getPageName(), "back");
                processMessage(101);
                break;
            case R.id.gu:
                register();
                break;
            case R.id.il:
                forgetPassword();
                break;
            case R.id.im:
                login();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed; the back key and the title bar's back view both go
        // through message 101.
        StaUtils.trackPageEvent(getPageName(), "back");
        processMessage(101);
    }

    @Override
    protected boolean processMessageDelegate(final int what, final Object... msg) {
        // Message 101 first tells "action_login" listeners that login failed because it was
        // cancelled, then still passes to the base class handling.
        if (what == 101) {
            Intent intent = new Intent("action_login");
            intent.putExtra(LoginAction.ACTION_KEY, LoginAction.ACTION_LOGIN_FAILED);
            intent.putExtra("isCancel", true);
            WBBroadcastManager.sendLocalBroadcast(intent);
        }
        return super.processMessageDelegate(what, msg);
    }

    private void login() {

        // Checks run in order network, mobile format, non-blank password; the first failure shows
        // a toast and returns before any request is built.
        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
            return;
        }

        String mobile = mMobileEt.getText().toString();
        if (!StringUtil.isMobilePhone(mobile)) {
            UiUtils.showToast(this, "手机号不合法", Toast.LENGTH_LONG);
            return;
        }

        String password = mPasswordEt.getText().toString();
        if (StringUtil.isBlank(password)) {
            UiUtils.showToast(this, "密码不可为空", Toast.LENGTH_LONG);
            return;
        }

        WbMsgLoginReq req = new WbMsgLoginReq();
        req.type = 1;
        // The area code is fixed to +86 for every number that StringUtil.isMobilePhone accepts.
        req.areaCode = "+86";
        req.mobile = mobile;
        req.password = password;
        LoginHelper delegate = new LoginHelper(req);
        delegate.setListener(mOnDataReceivedListener);

        // login() returns at once; the result arrives later through mOnDataReceivedListener.
        mApiHandler.sendAsync("requestLogin", delegate);
    }

    private void forgetPassword() {
        Intent intent = new Intent(this, RetrievePwdStepOneActivity.class);
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(this, RegisterStepOneActivity.class);
        startActivity(intent);
    }

    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "success" extra counts as false, leaving the login screen open.
            if (intent.getBooleanExtra("success", false)) {
                finish();
            }
        }
    };
}
