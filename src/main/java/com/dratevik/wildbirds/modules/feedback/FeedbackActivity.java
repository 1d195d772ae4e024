/*
 * Shows the feedback form, which requires a logged-in user: each resume without a login starts the
 * login flow, and a login broadcast that is not a success closes the page. On create it also shows
 * any official reply already held by the shared FeedbackManager. Submitting checks the network and
 * the content, sends the request asynchronously and finishes at once. If the reply later carries
 * an award, the listener shows it on the UI thread. The login receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.dratevik.wildbirds.modules.feedback;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxy;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.feedback.FeedbackHelper;
import com.dratevik.wildbirds.modules.common.api.feedback.WbMsgFeedbckReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText mContentEt;
    private EditText mContactEt;

    private ApiHandler mApiHandler;

    private UserInfoManager mUserInfoManager;

    FeedbackManager mFeedbackManager;

    /**
     * Listens for action_login broadcasts; only an action extra of login_success keeps the page
     * open, and any other value, including a missing extra, finishes it.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = "login_success".equals(intent.getStringExtra("action"));
            if (!success) {
                // kill this page if user cancel to login
                FeedbackActivity.this.finish();
            }
        }
    };

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int reqId, int errno, Object... data) {
            // Only request id 0 with a WbMsgAwardDO as the first data element leads to an award
            // dialog; every other result is ignored.
            if (reqId == 0) {
                if (data != null && data.length > 0) {
                    Object d = data[0];

                    if (d instanceof WbMsgAwardDO) {
                        final WbMsgAwardDO msgAwardDO = (WbMsgAwardDO) d;

                        // The callback comes from the asynchronous send, so showing the dialog is
                        // posted to the UI thread.
                        FeedbackActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AwardRemindManager().showAwardRemind(FeedbackActivity.this, msgAwardDO);
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Page_Feedback";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aM);

        mApiHandler = new ApiHandler();

        ServiceProxy proxy = ServiceProxyFactory.getBaseProxy();
        // Both managers are fetched by name from the shared service proxy, so this page reads the
        // same FeedbackManager state that its own login receiver updates.
        mUserInfoManager = (UserInfoManager) proxy.getService("user_info");

        mFeedbackManager = (FeedbackManager) proxy.getService("feedback");

        // Registered in onCreate, before onResumeDelegate can start a login, and paired with the
        // unregister in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));

        initTitlebar();
        initView();

        // Runs once per creation, with whatever official content the manager holds at that moment.
        showOfficialFeedbackDialog();
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("给我们建议");

        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);

        TextView saveTv = (TextView) findViewById(R.id.gu);
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setText("提交");
        saveTv.setOnClickListener(this);
    }
    
    
    private void initView() {
        mContentEt = (EditText) findViewById(R.id.ee);
        mContactEt = (EditText) findViewById(R.id.ed);
        
        TextView tv = (TextView) findViewById(R.id.ef);
        // Adds the underline flag to the paint while keeping its existing flags.
        tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(this);
    }

    @Override
    protected void onResumeDelegate() {
        super.onResumeDelegate();
        // Checked on every resume, so a user who is logged out when returning to the page is sent
        // to login again.
        if (!mUserInfoManager.isLoggedIn()) {
            LoginEntry.startLogin(FeedbackActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            
            case R.id.ef:
                copyFeedbackQQ();
                break;

            case R.id.gm:
                FeedbackActivity.this.processMessage(101);
                break;

            case R.id.gu:
                submit();
                break;
        }
    }

    private void showOfficialFeedbackDialog() {
        if (mUserInfoManager.isLoggedIn()) {
            String officialFeedback = mFeedbackManager.getOfficialContent();

            if (!StringUtil.isBlank(officialFeedback)) {
                CustomDialog dialog = new CustomDialog.Builder(this).setTitle("官方回复")
                        .setMessage(officialFeedback).setNegativeButton(R.string.W,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();

                                        mFeedbackManager.closeOfficialFeedback();
                                    }

                                }).create();
                // Outside touches do not dismiss it; the negative button dismisses it and asks the
                // manager to clear the reply locally and on the server.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    private void submit() {
        // The do-while(false) block lets each failed check break straight to the end without
        // nesting the send logic.
        do {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(FeedbackActivity.this, R.string.dG,
                        1);
                break;
            }

            final String content = mContentEt.getText().toString();

            if (StringUtil.isBlank(content)) {
                UiUtils.showToast(FeedbackActivity.this, "请输入反馈意见",
                        1);
                break;
            }

            // The post event is tracked only after both checks pass, so rejected submissions are
            // not counted.
            StaUtils.trackPageEvent(getPageName(), "post");
            // Contact is optional and sent as typed; only content is required.
            String contact = mContactEt.getText().toString();

            WbMsgFeedbckReq req = new WbMsgFeedbckReq();

            req.content = content;
            req.contact = contact;

            FeedbackHelper helper = new FeedbackHelper(req);
            helper.setListener(mOnDataReceivedListener);
            // The page finishes right after sending, so the thanks toast does not depend on the
            // server's answer; only the award listener sees the response.
            mApiHandler.sendAsync("requestFeedback", helper);

            UiUtils.showToast(FeedbackActivity.this, "感谢您对野鸟的支持！",
                    2);
            finish();

        } while (false);
    }

    private void copyFeedbackQQ(){
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text comes from a string resource, and the clip label is null.
        cmb.setPrimaryClip(ClipData.newPlainText(null, getResources().getString(R.string.an)));
        UiUtils.showToast(FeedbackActivity.this, "QQ号已复制，请在QQ中查找群并添加", UiUtils.TOAST_SUCCESS);
    }

}
