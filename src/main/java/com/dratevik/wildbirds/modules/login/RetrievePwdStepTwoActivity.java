/*
 * Second step of password retrieval for a mobile number received by intent: it takes a
 * verification code and a new password, validates them and sends an asynchronous retrieve-password
 * request through ApiHandler. A SafeHandler driven by mCallback runs a 60-second countdown on the
 * retry text view. The countdown starts on entry and again after each new code request, and the
 * view is disabled while it runs. mOnDataReceivedListener moves the result to the UI thread and
 * maps it to a toast. On success it may open MainActivity and then closes the page.
 */
package com.dratevik.wildbirds.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.register.GetIdentifyingCodeHelper;
import com.dratevik.wildbirds.modules.common.api.login.register.RetrievePwdHelper;
import com.dratevik.wildbirds.modules.common.api.login.register.WbMsgIdentifyingCodeReq;
import com.dratevik.wildbirds.modules.common.api.login.register.WbMsgRetrieveReq;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class RetrievePwdStepTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mCallback: DISABLE begins a countdown, REFRESH shows a tick and schedules
     * the next one, and ENABLE re-allows retry.
     */
    private static final int WHAT_REFRESH_COUNTDOWN = 0;
    private static final int WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE = 2;
    private static final int WHAT_ENABLE_RETRY_GET_IDENTIFYING_CODE = 1;

    private static final String AREA_CODE = "+86";
    /**
     * Countdown length in seconds, and the value mCountDown returns to when a countdown ends.
     */
    private static final int DEFAULT_COUNTDOWN = 60;

    private EditText mIdentifyingCodeEt;
    TextView mRetryGetIndentifyingCodeTv;
    private EditText mPasswordEt;

    private ApiHandler mApiHandler;

    /**
     * Matched on success against "from_guide", "from_splash" and "from_setting"; null or any other
     * value only finishes the page.
     */
    String mFrom;// 来源，FROM_SPLASH，FROM_GUIDE
    /**
     * Title handed over by step one and shown as is; no default is applied here.
     */
    private String mTitle;
    private String mMobile;
    /**
     * Seconds left in the running countdown, lowered by mCallback after each label update.
     */
    int mCountDown = DEFAULT_COUNTDOWN;

    SafeHandler mHandler;
    /**
     * Starting at 60, DISABLE turns the view off and queues REFRESH. REFRESH shows "重新获取(60)",
     * posts another REFRESH one second later and lowers the count to 59, continuing down to the
     * tick showing "(1)", which leaves 0. The REFRESH at 0 drops any pending refreshes, queues
     * ENABLE and resets the count to 60 for the next round.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_COUNTDOWN:
                    if (mCountDown <= 0) {
                        // Ensures no stray REFRESH remains queued once the countdown ends.
                        mHandler.removeMessages(WHAT_REFRESH_COUNTDOWN);
                        mHandler.sendEmptyMessage(WHAT_ENABLE_RETRY_GET_IDENTIFYING_CODE);
                        mCountDown = DEFAULT_COUNTDOWN;
                        return true;
                    } else {
                        mRetryGetIndentifyingCodeTv.setText("重新获取" + "(" + mCountDown + ")");
                        mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_COUNTDOWN,
                                1000);
                        mCountDown--;
                    }
                    break;

                case WHAT_ENABLE_RETRY_GET_IDENTIFYING_CODE:
                    mRetryGetIndentifyingCodeTv.setText("重新获取");
                    mRetryGetIndentifyingCodeTv.setEnabled(true);
                    break;

                case WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE:
                    // While disabled the view gets no clicks, so a second countdown chain cannot
                    // start mid-count.
                    mRetryGetIndentifyingCodeTv.setEnabled(false);
                    mHandler.sendEmptyMessage(WHAT_REFRESH_COUNTDOWN);
                    break;
                default:
                    break;

            }
            // Returning false reports the message as not fully handled under the Handler.Callback
            // contract; only the finished-countdown path returns true.
            return false;
        }
    };

    @Override
    protected String getPageName() {
        return "Page_RetrievePassword";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cy);
        mFrom = getIntent().getStringExtra("from");
        mMobile = getIntent().getStringExtra("mobile");
        mTitle = getIntent().getStringExtra("title");
        // With no mobile number the page closes before initView, so no listeners are attached and
        // mApiHandler and mHandler stay null, which onDestroy allows for.
        if (StringUtil.isBlank(mMobile)) {
            this.finish();
        } else {
            initView();
            mApiHandler = new ApiHandler();
            mHandler = new SafeHandler(mCallback);
            // The countdown starts on entry, matching the code request step one sent just before
            // opening this page.
            mHandler.sendEmptyMessage(WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE);
        }

    }

    private void initTitlebar() {
        TextView title = (TextView) findViewById(R.id.gy);
        title.setText(mTitle);
        TextView backBt = (TextView) findViewById(R.id.gm);
        backBt.setVisibility(View.VISIBLE);
        backBt.setText(getString(R.string.aI));
        backBt.setOnClickListener(this);
    }

    private void initView() {
        initTitlebar();
        mIdentifyingCodeEt = (EditText) findViewById(R.id.lE);
        mRetryGetIndentifyingCodeTv = (TextView) findViewById(R.id.lJ);
        mPasswordEt = (EditText) findViewById(R.id.lH);

        mRetryGetIndentifyingCodeTv.setOnClickListener(this);
        findViewById(R.id.lL).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // 返回按钮
                processMessage(101);
                break;

            case R.id.lJ:
                // 重新获取验证码
                if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                    UiUtils.showToast(RetrievePwdStepTwoActivity.this,
                            R.string.dG,
                            1);
                    return;
                }
                // The countdown restarts before the request goes out. This helper gets no
                // listener, so its response is not handled here.
                mHandler.sendEmptyMessage(WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE);
                WbMsgIdentifyingCodeReq req1 = new WbMsgIdentifyingCodeReq();
                req1.areaCode = AREA_CODE;
                req1.mobile = mMobile;
                mApiHandler.sendAsync("requestIdentifyingCode",
                        new GetIdentifyingCodeHelper(req1));
                break;

            case R.id.lL:
                // 下一步(重置密码)
                if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                    UiUtils.showToast(RetrievePwdStepTwoActivity.this,
                            R.string.dG,
                            1);
                    return;
                }
                // 检测验证码
                String idCode = mIdentifyingCodeEt.getText().toString();
                if (StringUtil.isBlank(idCode)) {
                    UiUtils.showToast(RetrievePwdStepTwoActivity.this,
                            "验证码不可为空", 1);
                    return;
                }
                // 检测密码
                String password = mPasswordEt.getText().toString();
                if (StringUtil.isBlank(password)) {
                    UiUtils.showToast(RetrievePwdStepTwoActivity.this, "密码不可为空",
                            1);
                    return;
                }
                if (StringUtil.safeLength(password) < 6) {
                    UiUtils.showToast(RetrievePwdStepTwoActivity.this, "密码不得少于6个字符哦",
                            1);
                    return;
                }
                if (StringUtil.safeLength(password) > 32) {
                    UiUtils.showToast(RetrievePwdStepTwoActivity.this, "密码不得超过32个字符哦",
                            1);
                    return;
                }
                // The area code is always AREA_CODE, and the mobile number is the one received by
                // intent.
                WbMsgRetrieveReq req = new WbMsgRetrieveReq();
                req.areaCode = AREA_CODE;
                req.mobile = mMobile;
                req.idCode = idCode;
                req.password = password;

                RetrievePwdHelper helper = new RetrievePwdHelper(req);
                // The listener is attached before sendAsync so the result reaches
                // mOnDataReceivedListener.
                helper.setListener(mOnDataReceivedListener);
                mApiHandler.sendAsync("requestRetrievePwd", helper);
                break;

        }
    }

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int resultCode, final int errorCode,
                final Object... datas) {
            // The body runs on the UI thread, so toasts, startActivity and finish work whichever
            // thread delivers the callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // resultCode zero is success. Otherwise errorCode -1217 or -1218 gives the
                    // user-not-found toast, -1201 the wrong-code toast, and anything else the
                    // generic failure toast, leaving the page open.
                    if (resultCode == 0) {// 成功
                        UiUtils.showToast(RetrievePwdStepTwoActivity.this,
                                "修改密码成功",
                                2);
                        // The literal-first equals tolerates a null mFrom. Unlike registration,
                        // the MainActivity intent here carries no invite-code extra.
                        if ("from_guide".equals(mFrom)// 如果是在splash中进入，回去需要进入主页面
                                || "from_splash".equals(mFrom)
                                || "from_setting".equals(mFrom)) {
                            Intent intent = new Intent(
                                    RetrievePwdStepTwoActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                        }

                        // Finishes on success whether or not MainActivity was started.
                        RetrievePwdStepTwoActivity.this.finish();
                    } else if (errorCode == -1217
                            || errorCode == -1218) {
                        UiUtils.showToast(RetrievePwdStepTwoActivity.this, "用户不存在",
                                1);
                    } else if (errorCode == -1201) {// 验证码错误
                        UiUtils.showToast(RetrievePwdStepTwoActivity.this, "验证码错误",
                                1);
                    } else {
                        UiUtils.showToast(RetrievePwdStepTwoActivity.this, "修改密码失败",
                                1);
                    }

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler is null when onCreate returned early for a blank mobile number.
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

}
