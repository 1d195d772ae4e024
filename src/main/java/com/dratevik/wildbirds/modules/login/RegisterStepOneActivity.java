/*
 * First registration step: it takes a mobile number, asks the server to send a verification code,
 * then opens RegisterStepTwoActivity with that number and the origin tag and closes itself. Both
 * agreement links open the same bundled service.html page in a web view. The title-bar back button
 * routes through processMessage(101), which BaseActivity handles.
 */
package com.dratevik.wildbirds.modules.login;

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

public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Origin tag read from the launching intent; forwarded to step two only when not blank.
     */
    private String mFrom;

    private EditText mMobileEt;

    private ApiHandler mApiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu);
        mFrom = getIntent().getStringExtra("from");
        initView();
        mApiHandler = new ApiHandler();
    }

    private void initTitlebar() {
        TextView title = (TextView)findViewById(R.id.gy);
        title.setText("注册");
        TextView leftBtn = (TextView)findViewById(R.id.gm);
        leftBtn.setVisibility(View.VISIBLE);
        // Shows the left title button and routes its clicks to the gm case in onClick.
        leftBtn.setText(getString(R.string.aI));
        leftBtn.setOnClickListener(this);
    }

    private void initView() {
        initTitlebar();

        mMobileEt = (EditText) findViewById(R.id.lq);
        TextView userServiceContent =(TextView) findViewById(R.id.lw);
        TextView privateSettingContent = (TextView) findViewById(R.id.lu);
        // The underline is added to the paint's existing flags.
        userServiceContent.getPaint().setFlags(userServiceContent.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privateSettingContent.getPaint().setFlags(privateSettingContent.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.lr).setOnClickListener(this);
        userServiceContent.setOnClickListener(this);
        privateSettingContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lr:
                // Each failed check shows a toast and breaks out of the switch, so no request is
                // sent and no navigation happens.
                if(!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                    UiUtils.showToast(this, R.string.dG, UiUtils.TOAST_FAIL);
                    break;
                }

                String mobile = mMobileEt.getText().toString();
                if(!StringUtil.isMobilePhone(mobile)) {
                    UiUtils.showToast(this, "手机号不合法", UiUtils.TOAST_FAIL);
                    break;
                }

                // No listener is attached and step two opens right away, so a failed code request
                // is not reported on this screen.
                WbMsgIdentifyingCodeReq req = new WbMsgIdentifyingCodeReq();
                req.areaCode = "+86";
                req.mobile = mobile;

                //请求验证码
                mApiHandler.sendAsync("requestIdentifyingCode", new GetIdentifyingCodeHelper(req));

                Intent intent = new Intent(this, RegisterStepTwoActivity.class);
                if(!StringUtil.isBlank(mFrom)) {
                    intent.putExtra("from", mFrom);
                }
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                // Finishing here means back from step two does not return to this screen.
                finish();
                break;
            // Both agreement links fall through to the same page.
            case R.id.lw:
            case R.id.lu:
                WBWebviewActivity.gotoPage(this, "file:///android_asset/" + "service.html");
                break;
            case R.id.gm:
                processMessage(101);
                break;
        }
    }
}
