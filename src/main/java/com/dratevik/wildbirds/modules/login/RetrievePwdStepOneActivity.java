/*
 * First step of password retrieval or change, where the user enters a mobile number. The number is
 * checked for connectivity and format, a verification code request is sent, and
 * RetrievePwdStepTwoActivity is started with the number, title and origin. The page finishes right
 * after starting step two, which begins its retry countdown on entry to cover the code already
 * requested here.
 */
package com.dratevik.wildbirds.modules.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.login.register.GetIdentifyingCodeHelper;
import com.dratevik.wildbirds.modules.common.api.login.register.WbMsgIdentifyingCodeReq;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class RetrievePwdStepOneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mMobileEt;

    /**
     * Forwarded to step two only when non-blank; step two reads it to decide whether to open
     * MainActivity after success.
     */
    private String mFrom;// 来源，FROM_SPLASH，FROM_GUIDE
    /**
     * Shown in the title bar and passed on to step two; it falls back to "找回密码" when the intent
     * carries none, while gotoModifyPwdPage supplies "修改密码".
     */
    private String mTitle;
    private ApiHandler mApiHandler;

    /**
     * Entry point for the change-password form of this page. A null context does nothing. No
     * "from" extra is set, so step two does not open MainActivity after success.
     */
    public static void gotoModifyPwdPage(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RetrievePwdStepOneActivity.class);
            intent.putExtra("title", "修改密码");
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx);
        mFrom = getIntent().getStringExtra("from");
        mTitle = getIntent().getStringExtra("title");
        if (StringUtil.isBlank(mTitle)) {
            mTitle = "找回密码";
        }
        initView();
        mApiHandler = new ApiHandler();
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
        mMobileEt = (EditText) findViewById(R.id.lF);
        TextView serviceTermTv = (TextView) findViewById(R.id.lK);
        TextView contactWeixinTv = (TextView) findViewById(R.id.lI);

        // The underline is added to the paint's existing flags.
        serviceTermTv.getPaint().setFlags(serviceTermTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        contactWeixinTv.getPaint().setFlags(contactWeixinTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The "next" button, handled in onClick.
        findViewById(R.id.lG).setOnClickListener(this);

        serviceTermTv.setOnClickListener(this);
        contactWeixinTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // 返回按钮
                processMessage(101);
                break;

            case R.id.lG:
                // 下一步
                if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                    UiUtils.showToast(RetrievePwdStepOneActivity.this,
                            R.string.dG,
                            1);
                    return;
                }
                String mobilePhone = mMobileEt.getText().toString();
                // The entered text is passed unchanged to StringUtil.isMobilePhone, and any
                // failure stops here with a toast before a request is made.
                if(!StringUtil.isMobilePhone(mobilePhone)) {
                    UiUtils.showToast(RetrievePwdStepOneActivity.this,
                            "手机号不合法", 1);
                    return;
                }
                // 先请求验证码
                WbMsgIdentifyingCodeReq req1 = new WbMsgIdentifyingCodeReq();
                req1.areaCode = "+86";
                req1.mobile = mobilePhone;
                // The code request is sent without a listener, and step two is started straight
                // away without waiting for its response.
                mApiHandler.sendAsync("requestIdentifyingCode",
                        new GetIdentifyingCodeHelper(req1));

                // 跳转
                Intent intent = new Intent(RetrievePwdStepOneActivity.this,
                        RetrievePwdStepTwoActivity.class);
                if (!StringUtil.isBlank(mFrom)) {
                    intent.putExtra("from", mFrom);
                }
                intent.putExtra("mobile", mobilePhone);
                intent.putExtra("title", mTitle);
                startActivity(intent);
                // Finishing removes this page from the back stack, so going back from step two
                // does not return here.
                this.finish();
                break;

            // Both underlined links open the same bundled asset page in WBWebviewActivity.
            case R.id.lK:
            case R.id.lI:
                WBWebviewActivity.gotoPage(RetrievePwdStepOneActivity.this, "file:///android_asset/service.html");
                break;

        }

    }

}
