/*
 * Second registration step for a mobile number passed in by intent: it collects a verification
 * code, nickname and password, validates them locally and sends an asynchronous register request
 * through ApiHandler. A SafeHandler driven by mCallback runs a 60-second countdown on the retry
 * text view. The countdown starts once on entry and again each time a new code is requested, and
 * the view stays disabled until it ends. Results come back through mOnDataReceivedListener, which
 * switches to the UI thread and shows a toast for the result. On success it may open MainActivity
 * and then closes this page.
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
import com.dratevik.wildbirds.modules.common.api.login.register.RegisterHelper;
import com.dratevik.wildbirds.modules.common.api.login.register.WbMsgIdentifyingCodeReq;
import com.dratevik.wildbirds.modules.common.api.login.register.WbMsgRegisterReq;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class RegisterStepTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by mCallback: DISABLE starts a countdown, each REFRESH shows one tick
     * and schedules the next, and ENABLE ends it.
     */
    private static final int WHAT_REFRESH_COUNTDOWN = 0;
    private static final int WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE = 2;
    private static final int WHAT_ENABLE_RETRY_GET_IDENTIFYING_CODE = 1;

    private static final String AREA_CODE = "+86";
    /**
     * Length of the retry countdown in seconds; mCountDown is also reset to this value when a
     * countdown finishes, so the next one starts full.
     */
    private static final int DEFAULT_COUNTDOWN = 60;

    private EditText mIdentifyingCodeEt;
    TextView mRetryGetIndentifyingCodeTv;
    private EditText mNickEt;
    private EditText mPasswordEt;

    private ApiHandler mApiHandler;

    /**
     * On success this is compared against "from_guide", "from_splash" and "from_setting"; null or
     * any other value means the page just finishes without opening MainActivity.
     */
    String mFrom;// 来源，FROM_SPLASH，FROM_GUIDE
    private String mMobile;
    /**
     * Seconds left in the current countdown; only mCallback changes it, lowering it after each
     * displayed tick.
     */
    int mCountDown = DEFAULT_COUNTDOWN;

    SafeHandler mHandler;
    /**
     * Trace from 60: DISABLE turns the view off and queues REFRESH. REFRESH at 60 shows "(60)",
     * posts the next REFRESH 1000 ms later and drops the count to 59, and so on until the tick at
     * 1 shows "(1)" and leaves 0. The REFRESH at 0 removes pending refreshes, queues ENABLE and
     * resets the count to 60. Sixty labels are shown over about a minute before retry is allowed
     * again.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_COUNTDOWN:
                    if (mCountDown <= 0) {
                        // Clears any REFRESH still queued, so the single countdown chain ends
                        // here.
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
                    // A disabled view receives no clicks, so retry taps cannot start a second
                    // countdown chain while one is running.
                    mRetryGetIndentifyingCodeTv.setEnabled(false);
                    mHandler.sendEmptyMessage(WHAT_REFRESH_COUNTDOWN);
                    break;
                default:
                    break;

            }
            // Under the Handler.Callback contract, false means the message was not fully handled,
            // so the dispatching handler may process it as well; only the countdown-finished path
            // returns true.
            return false;
        }
    };

    @Override
    protected String getPageName() {
        return "Page_Register";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv);
        // May be null; it is only read in the success callback.
        mFrom = getIntent().getStringExtra("from");
        mMobile = getIntent().getStringExtra("mobile");
        // Without a mobile number the page closes before initView, so no click listeners are
        // attached and mApiHandler and mHandler stay null; onDestroy checks mHandler for this
        // reason.
        if (StringUtil.isBlank(mMobile)) {
            this.finish();
        } else {
            initView();
            mApiHandler = new ApiHandler();
            mHandler = new SafeHandler(mCallback);
            // Starts the first countdown as soon as the page opens, so retry stays disabled for
            // the first 60 seconds.
            mHandler.sendEmptyMessage(WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE);
        }

    }

    private void initTitlebar() {
        TextView title = (TextView) findViewById(R.id.gy);
        title.setText("注册");
        TextView backBt = (TextView) findViewById(R.id.gm);
        backBt.setVisibility(View.VISIBLE);
        backBt.setText(getString(R.string.aI));
        backBt.setOnClickListener(this);
    }

    private void initView() {
        initTitlebar();
        mIdentifyingCodeEt = (EditText) findViewById(R.id.lp);
        mRetryGetIndentifyingCodeTv = (TextView) findViewById(R.id.lv);
        mNickEt = (EditText) findViewById(R.id.ls);
        mPasswordEt = (EditText) findViewById(R.id.lt);

        mRetryGetIndentifyingCodeTv.setOnClickListener(this);
        // The submit control; its click runs register().
        findViewById(R.id.lx).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // 返回按钮
                processMessage(101);
                break;

            case R.id.lv:
                // 重新获取验证码
                if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                    UiUtils.showToast(RegisterStepTwoActivity.this, R.string.dG,
                            1);
                    return;
                }
                // The countdown restarts before the request is sent. No listener is set on this
                // helper, so its response is not handled on this page.
                mHandler.sendEmptyMessage(WHAT_DISABLE_RETRY_GET_IDENTIFYING_CODE);
                WbMsgIdentifyingCodeReq req1 = new WbMsgIdentifyingCodeReq();
                req1.areaCode = AREA_CODE;
                req1.mobile = mMobile;
                mApiHandler.sendAsync("requestIdentifyingCode",
                        new GetIdentifyingCodeHelper(req1));
                break;

            case R.id.lx:
                // 注册
                register();
                break;

        }

    }

    /**
     * Checks run in order and stop at the first failure with a toast: network, blank code, blank
     * nickname, nickname longer than 20 by StringUtil.getGbkLength, blank password, then password
     * length outside 6 to 32 by StringUtil.safeLength. Only when every check passes is the request
     * built and sent.
     */
    private void register() {
        // 检测网络
        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(RegisterStepTwoActivity.this, R.string.dG,
                    1);
            return;
        }
        // 检测验证码
        String idCode = mIdentifyingCodeEt.getText().toString();
        if (StringUtil.isBlank(idCode)) {
            UiUtils.showToast(RegisterStepTwoActivity.this, "验证码不可为空",
                    1);
            return;
        }
        // 检测昵称
        String nicName = mNickEt.getText().toString();
        if (StringUtil.isBlank(nicName)) {
            UiUtils.showToast(RegisterStepTwoActivity.this, "昵称不可为空",
                    1);
            return;
        }

        if (StringUtil.getGbkLength(nicName) > 20) {
            UiUtils.showToast(RegisterStepTwoActivity.this, "昵称不得超过20个字符哦",
                    1);
            return;
        }

        // 检测密码
        String password = mPasswordEt.getText().toString();
        if (StringUtil.isBlank(password)) {
            UiUtils.showToast(RegisterStepTwoActivity.this, "密码不可为空",
                    1);
            return;
        }
        // Both bounds are inclusive on the accepting side: "abc12" (5) is rejected, 6- and
        // 32-character passwords pass, and 33 is rejected by the next check.
        if (StringUtil.safeLength(password) < 6) {
            UiUtils.showToast(RegisterStepTwoActivity.this, "密码不得少于6个字符哦",
                    1);
            return;
        }
        if (StringUtil.safeLength(password) > 32) {
            UiUtils.showToast(RegisterStepTwoActivity.this, "密码不得超过32个字符哦",
                    1);
            return;
        }
        // The area code is always AREA_CODE, and the mobile number comes from the intent rather
        // than being re-entered here.
        WbMsgRegisterReq req = new WbMsgRegisterReq();
        req.areaCode = AREA_CODE;
        req.mobile = mMobile;
        req.idCode = idCode;
        req.password = password;

        req.nickName = nicName;

        RegisterHelper helper = new RegisterHelper(req);
        // The listener is attached before sendAsync so the response is delivered to
        // mOnDataReceivedListener.
        helper.setListener(mOnDataReceivedListener);
        mApiHandler.sendAsync("requestRegister", helper);

    }

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int resultCode, final int errorCode,
                final Object... datas) {
            // runOnUiThread runs the body on the UI thread, so the toasts, startActivity and
            // finish work whichever thread delivers the callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // resultCode alone decides success. errorCode is examined only when resultCode
                    // is non-zero: -1206 gives the duplicate-nickname toast, -1201 the wrong-code
                    // toast, and anything else a generic failure toast. In all failure cases the
                    // page stays open for another try.
                    if (resultCode == 0) {// 成功
                        UiUtils.showToast(RegisterStepTwoActivity.this,
                                "注册成功",
                                2);
                        // The string literal is the receiver of equals, so a null mFrom does not
                        // throw; it just skips MainActivity.
                        if ("from_guide".equals(mFrom)// 如果是在splash中进入，回去需要进入主页面
                                || "from_splash".equals(mFrom)
                                || "from_setting".equals(mFrom)) {
                            Intent intent = new Intent(
                                    RegisterStepTwoActivity.this,
                                    MainActivity.class);
                            // 注册成功后，需要兑换邀请码
                            intent.putExtra("key_need_exchange_invite_code", true);
                            startActivity(intent);
                        }

                        // The page finishes on success whether or not MainActivity was started.
                        RegisterStepTwoActivity.this.finish();
                    } else if (errorCode == -1206) {// 昵称重复
                        UiUtils.showToast(RegisterStepTwoActivity.this, "昵称已被使用",
                                1);
                    } else if (errorCode == -1201) {// 验证码错误
                        UiUtils.showToast(RegisterStepTwoActivity.this, "验证码错误",
                                1);
                    } else {
                        UiUtils.showToast(RegisterStepTwoActivity.this, "注册失败",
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
