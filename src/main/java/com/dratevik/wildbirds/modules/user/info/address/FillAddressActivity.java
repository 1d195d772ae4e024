/*
 * Shows and edits the user's delivery name, postal address and mobile number, and saves them to
 * the server. On creation the three text views are filled from the cached login info. A local
 * login broadcast receiver then refreshes them after a login, or closes the page if the login is
 * cancelled. Tapping a row opens an edit dialog whose confirm button validates the input and
 * writes it into that row's text view. The title bar save button reads those views back, checks
 * them again and sends an asynchronous request. On a success result the sent values, kept in the
 * mModified fields, are written into the cached login info, saved and announced by local broadcast
 * before the page closes.
 */
package com.dratevik.wildbirds.modules.user.info.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.FillAddressInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.WbMsgFillAddressInfoReq;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 收件信息
 *
 */
@Deprecated
public class FillAddressActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These three text views are the only working copy of the form; edited values live nowhere
     * else until a save succeeds.
     */
    private TextView mAddresseeTv;  // 收件人姓名
    private TextView mAddressTv;    // 邮寄地址
    private TextView mMobileTv;     // 手机号

    /**
     * Snapshot of the values sent by the last save request, read by the result listener to update
     * the cached login info; set only after every check in requestSave has passed.
     */
    String mModifiedAddressee;
    String mModifiedAddress;
    String mModifiedMobile;

    /**
     * Created in onCreate, so requestSave depends on onCreate having run first.
     */
    private ApiHandler mApiHandler;

    @Override
    protected String getPageName(){
        return "Page_Address";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_address_activity);

        initTitlebar();
        initView();
        updateViewData();
        // Registered before the login check below so that a login started there refreshes the
        // fields when it succeeds; unregistered in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));

        mApiHandler = new ApiHandler();

        // While logged out the page shows placeholders during login; the receiver later either
        // refills the views or finishes the page.
        if (!mUserInfoManager.isLoggedIn()) {
            LoginEntry.startLogin(FillAddressActivity.this);
        }
    }

    private void initTitlebar() {
        TextView tv = (TextView) findViewById(R.id.titlebar_title);
        tv.setText("收件信息");

        findViewById(R.id.titlebar_back).setVisibility(View.VISIBLE);
        findViewById(R.id.titlebar_back).setOnClickListener(this);

        TextView rightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(this);
    }

    private void initView() {
        mAddresseeTv = (TextView) findViewById(R.id.addressee_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        mMobileTv = (TextView) findViewById(R.id.mobile_tv);

        findViewById(R.id.addressee_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        findViewById(R.id.mobile_layout).setOnClickListener(this);
    }

    final void updateViewData() {
        WbMsgLoginDO loginData = mUserInfoManager.getLoginInfo();
        // requestSave reads these views back, so the text set here is what gets checked and sent
        // unless a dialog replaces it; the placeholder, which only stays when the login info is
        // null or the field is blank, is refused there.
        String addressee = "未填写";
        String address = "未填写";
        String mobile = "未填写";
        if (loginData != null) {
            if (!StringUtil.isBlank(loginData.deliveryName)){
                addressee = loginData.deliveryName;
            }
            if (!StringUtil.isBlank(loginData.deliveryAddress)){
                address = loginData.deliveryAddress;
            }
            if (!StringUtil.isBlank(loginData.deliveryMobile)){
                mobile = loginData.deliveryMobile;
            }
        }
        mAddresseeTv.setText(addressee);
        mAddressTv.setText(address);
        mMobileTv.setText(mobile);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addressee_layout:
                modifyAddressee();
                break;
            case R.id.address_layout:
                modifyAddress();
                break;
            case R.id.mobile_layout:
                modifyMobile();
                break;
            case R.id.titlebar_right_btn:
                requestSave();
                break;
            case R.id.titlebar_back:
                // Back is handled through processMessage with code 101 rather than by a direct
                // finish call.
                processMessage(101);
                break;
            default:
                break;
        }
    }

    private void requestSave() {
        // The keyboard is hidden before any check, so it closes whether or not the save goes
        // ahead.
        UiUtils.hideSoftInput(FillAddressActivity.this, getCurrentFocus());

        // Checks run in the order network, name, address, mobile, unchanged; the first failure
        // shows its toast and returns, so at most one message appears.
        if (!NetWorkUtils.isNetworkConnected(FillAddressActivity.this)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_network_not_connected, UiUtils.TOAST_FAIL);
            return;
        }

        String addressee = mAddresseeTv.getText().toString();
        String address = mAddressTv.getText().toString();
        String mobile = mMobileTv.getText().toString();
        // The placeholder counts as empty, so a field never filled from login info or from a
        // dialog blocks the save.
        if(StringUtil.isBlank(addressee) || "未填写".equals(addressee)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_empty_addressee, UiUtils.TOAST_FAIL);
            return;
        }
        if(StringUtil.isBlank(address) || "未填写".equals(address)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_empty_address, UiUtils.TOAST_FAIL);
            return;
        }
        if(!StringUtil.isMobilePhone(mobile)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_illegal_mobile, UiUtils.TOAST_FAIL);
            return;
        }

        // If all three cached values equal the view text, nothing is sent; for example cached name
        // "A", address "B" and the same mobile as shown gives the not-modified toast. A null
        // cached field never equals the view text, so it counts as a change. With no login info
        // the comparison is skipped and the request is sent.
        WbMsgLoginDO loginData = mUserInfoManager.getLoginInfo();
        if(loginData != null){
            if (addressee.equals(loginData.deliveryName)
                    && address.equals(loginData.deliveryAddress)
                    && mobile.equals(loginData.deliveryMobile)) {

                UiUtils.showToast(FillAddressActivity.this, "您未修改收件信息", UiUtils.TOAST_FAIL);
                return;
            }
        }

        // Stored before the asynchronous send so the listener uses exactly the values in this
        // request, even if a dialog changes the views meanwhile.
        mModifiedAddressee = addressee;
        mModifiedAddress = address;
        mModifiedMobile = mobile;

        WbMsgFillAddressInfoReq req = new WbMsgFillAddressInfoReq();
        req.deliveryName = addressee;
        req.deliveryAddress = address;
        req.deliveryMobile = mobile;
        FillAddressInfoHelper helper = new FillAddressInfoHelper(req);
        helper.setListener(mOnDataReceivedListener);
        // The reply arrives through mOnDataReceivedListener.
        mApiHandler.sendAsync("requestFillAddressInfo", helper);
    }

    private void modifyAddressee(){
        // The dialog is prefilled from the cached login info, not from the text view, so a name
        // confirmed earlier but not yet saved is not shown again; a blank cached value shows a
        // hint instead.
        String addressee = null;
        WbMsgLoginDO loginData = mUserInfoManager.getLoginInfo();
        if(loginData != null){
            addressee = loginData.deliveryName;
        }

        final CustomEditDialog dialog = new CustomEditDialog(FillAddressActivity.this);
        dialog.setEditHeight(UiUtils.dpToPx(60.0F));
        if(StringUtil.isBlank(addressee)){
            dialog.setHint("请输入收件人");
        }else{
            dialog.setMessage(addressee);
        }
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a failed check the dialog stays open, so the user can correct the text after
                // the toast.
                if(setAddressee(dialog.getContent())){
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only after writing non-blank text into the view; the caller dismisses the
     * dialog on true.
     */
    final boolean setAddressee(String addressee) {
        if(StringUtil.isBlank(addressee)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_empty_addressee, UiUtils.TOAST_FAIL);
            return false;
        }
        mAddresseeTv.setText(addressee);
        return true;
    }

    private void modifyAddress(){
        String address = null;
        WbMsgLoginDO loginData = mUserInfoManager.getLoginInfo();
        if(loginData != null){
            address = loginData.deliveryAddress;
        }
        // Unlike the name and mobile dialogs, this one does not set an edit height.
        final CustomEditDialog dialog = new CustomEditDialog(FillAddressActivity.this);
        if(StringUtil.isBlank(address)){
            dialog.setHint("请输入邮寄地址");
        }else {
            dialog.setMessage(address);
        }
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setAddress(dialog.getContent())){
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    final boolean setAddress(String address){
        if(StringUtil.isBlank(address)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_empty_address, UiUtils.TOAST_FAIL);
            return false;
        }
        mAddressTv.setText(address);
        return true;
    }

    private void modifyMobile(){
        String mobile = null;
        WbMsgLoginDO loginData = mUserInfoManager.getLoginInfo();
        if(loginData != null){
            mobile = loginData.deliveryMobile;
        }
        final CustomEditDialog dialog = new CustomEditDialog(FillAddressActivity.this);
        dialog.setEditHeight(UiUtils.dpToPx(60.0F));
        // The phone input type only shapes the keyboard; the text is still checked by setMobile.
        dialog.setInputType(InputType.TYPE_CLASS_PHONE);
        if(StringUtil.isBlank(mobile)){
            dialog.setHint("请输入手机号码");
        }else{
            dialog.setMessage(mobile);
        }
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setMobile(dialog.getContent())){
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same mobile check as requestSave, so a value accepted here also passes that step at
     * save time.
     */
    final boolean setMobile(String mobile){
        if(!StringUtil.isMobilePhone(mobile)){
            UiUtils.showToast(FillAddressActivity.this, R.string.err_illegal_mobile, UiUtils.TOAST_FAIL);
            return false;
        }
        mMobileTv.setText(mobile);
        return true;
    }


    UserInfoManager mUserInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getProxy("user_info");

    /**
     * Listens for the local "action_login" broadcast registered in onCreate.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login_success".equals(
                    intent.getStringExtra("action"))) {

                // 登录成功，给view赋值用户数据
                updateViewData();
                return;
            }

            // 登录状态取消
            if (intent.getBooleanExtra("isCancel", false)) {
                finish();
            }
        }
    };

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener(){
        @Override
        public void onDataReceived(final int resultCode, int msgType, Object... params) {
            // The cache update runs on the callback's own thread; only the toast and finish below
            // are posted to the UI thread.
            if(resultCode == 0){// 0 means success
                // The cache is left alone if any snapshot is blank or there is no login info, yet
                // the success toast and finish still happen.
                if (mUserInfoManager != null
                        && !StringUtil.isBlank(mModifiedAddressee)
                        && !StringUtil.isBlank(mModifiedAddress)
                        && !StringUtil.isBlank(mModifiedMobile)){

                    WbMsgLoginDO data = mUserInfoManager.getLoginInfo();
                    if(data != null){
                        data.deliveryName = mModifiedAddressee;
                        data.deliveryAddress = mModifiedAddress;
                        data.deliveryMobile = mModifiedMobile;
                        mUserInfoManager.saveLoginInfo(data);

                        // Sent after saveLoginInfo, so the new values are stored before the
                        // broadcast goes out.
                        WBBroadcastManager.sendLocalBroadcast(new Intent("action_modify_user_info"));
                    }
                }
            }
            // Skipped when the page is already closing, so no toast or second finish runs on a
            // dying activity.
            if(!isFinishing()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 0) {
                            UiUtils.showToast(FillAddressActivity.this, "保存成功", UiUtils.TOAST_SUCCESS);
                            finish();
                        }
                        else{
                            // On failure the page stays open with the edited values in place,
                            // ready for another save.
                            UiUtils.showToast(FillAddressActivity.this, "保存失败，请稍后重试", UiUtils.TOAST_FAIL);
                        }
                    }
                });
            }
        }
    };
}
