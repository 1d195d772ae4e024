/*
 * Lets the user write a private message to one recipient and send it. gotoPage starts the page
 * with the recipient's user name and nickname, and onCreate closes it at once if either is
 * missing. The submit button validates the text, encodes it and sends it asynchronously through
 * ApiHandler. The result comes back through a listener that shows a toast on the UI thread and
 * closes the page on success.
 */
package com.dratevik.wildbirds.modules.user.privatemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.privatemsg.SendPrivateMsgHelper;
import com.dratevik.wildbirds.modules.common.api.user.privatemsg.WbMsgSendPrivateMsgReq;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 私信发送页
 */
public class SendPrivateMsgActivity extends BaseActivity implements View.OnClickListener {

    // data
    private String mUserName;

    private String mNickName;

    // ui
    private EditText mContentEt;

    /**
     * Blank names never start the page, so a tapped list row with no nickname opens nothing.
     */
    public static void gotoPage(Context context, String userName, String nickName) {
        if (StringUtil.isBlank(userName) || StringUtil.isBlank(nickName)) {
            return;
        }
        Intent intent = new Intent(context, SendPrivateMsgActivity.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("nick_name", nickName);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "Page_MailWrite";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cT);

        mUserName = getIntent().getStringExtra("user_name");
        mNickName = getIntent().getStringExtra("nick_name");
        // Extras are checked again because the page can be started by an intent that did not come
        // from gotoPage.
        if (StringUtil.isBlank(mUserName) || StringUtil.isBlank(mNickName)) {
            finish();
        } else {
            initTitlebar();
            initView();
        }
    }

    private void initTitlebar() {
        // title
        TextView titleTv = (TextView) findViewById(R.id.gy);
        titleTv.setText(mNickName);
        // back button
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        // right up corner button
        TextView funcBtn = (TextView) findViewById(R.id.gu);
        funcBtn.setVisibility(View.VISIBLE);
        funcBtn.setText("提交");
        funcBtn.setOnClickListener(this);
    }

    private void initView() {
        mContentEt = (EditText) findViewById(R.id.mJ);
        mContentEt.setHint("请输入您和" + mNickName + "的悄悄话：");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // Handled by the base class through processMessage.
                processMessage(101);
                break;

            case R.id.gu:
                // 发表私信
                sendPrivateMsg();
                break;
        }
    }

    // 发表私信到userName用户
    private void sendPrivateMsg() {
        // mUserName is already non-blank once onCreate has gone on to set up the views; this guard
        // only repeats that check.
        if (StringUtil.isBlank(mUserName)) {
            return;
        }

        // Validation order: blank text gives one toast, more than 200 chars gives another, and
        // only then is a request sent; length counts UTF-16 units, so a character outside the BMP
        // counts as 2.
        String content = mContentEt.getText().toString();
        if (StringUtil.isBlank(content)) {
            UiUtils.showToast(this, R.string.dO, UiUtils.TOAST_FAIL);
            return;
        } else if (content.length() > 200) {
            UiUtils.showToast(this, "内容不得超过200个字符！", UiUtils.TOAST_FAIL);
            return;
        } else {

            // 调用发表接口，获得回调
            WbMsgSendPrivateMsgReq req = new WbMsgSendPrivateMsgReq();
            req.userName = mUserName;
            // The text is encoded before sending; PrivateMsgBusiness decodes bodies with the
            // matching method when it reads the list.
            req.content = StringUtil.encodeBase64Utf16(content);
            SendPrivateMsgHelper dataRequester = new SendPrivateMsgHelper(req);
            dataRequester.setListener(mOnSendPrivateMsgDataReceivedListener);

            ApiHandler apiHandler = new ApiHandler();
            // The send returns at once, and the result arrives later through
            // mOnSendPrivateMsgDataReceivedListener.
            apiHandler.sendAsync("requestSendPrivateMsg", dataRequester);
        }
    }

    private OnDataReceivedListener mOnSendPrivateMsgDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int requestId, final int responseCode, Object... data) {
            // A response that arrives after the page has started finishing is ignored.
            if (isFinishing()) {
                return;
            }
            // The toasts and finish() are posted to the UI thread, whichever thread delivers the
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (responseCode) {
                        // Only response code 0 closes the page; every other code leaves the text
                        // in place for another attempt.
                        case 0: {
                            UiUtils.showToast(SendPrivateMsgActivity.this, R.string.dY, UiUtils.TOAST_SUCCESS);
                            // 发送成功后退出
                            SendPrivateMsgActivity.this.finish();
                            break;
                        }
                        // Code -1256 gets its own failure message.
                        case -1256: {
                            UiUtils.showToast(SendPrivateMsgActivity.this, R.string.dN, UiUtils.TOAST_FAIL);
                            break;
                        }
                        // All other codes share a generic failure toast.
                        default: {
                            UiUtils.showToast(SendPrivateMsgActivity.this, R.string.dX, UiUtils.TOAST_FAIL);
                            break;
                        }
                    }
                }
            });
        }
    };
}
