/*
 * Lets a logged-in user edit and save the delivery addressee, address and mobile number. The three
 * text views start from the cached login info and serve as the working copy: each edit dialog
 * writes into them through setAddressee, setAddress or setMobile after validation, and requestSave
 * reads them back, checks them again and sends a fill-address request. The sent values are kept in
 * the mModified fields so FillAddressDataListener can copy them into the login info when the reply
 * arrives. LoginStatusReceiver refreshes the views after login or closes the page if login is
 * cancelled.
 */
package com.dratevik.wildbirds.modules.user.info;

import android.content.BroadcastReceiver;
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
import com.dratevik.wildbirds.modules.common.api.user.info.FillAddressInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgFillAddressInfoReq;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * 填写收件信息
 *
 */
public class FillAddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView mAddresseeTv;
    private TextView mMobileTv;
    private TextView mAddressTv;
    private ApiHandler mApiHandler;
    UserInfoManager mUserInfoManager;
    /**
     * Hold the values of the last request; requestSave assigns them just before calling
     * mApiHandler.request and FillAddressDataListener reads them on the reply, so that order must
     * be kept.
     */
    String mModifiedAddressee;
    String mModifiedAddress;
    String mModifiedMobile;

    /** 监听登录状态广播 */
    private BroadcastReceiver mLoginReceiver;
    /** 监听数据包返回 */
    private OnDataReceivedListener mOnDataReceivedListener = new FillAddressDataListener(this);

    public FillAddressActivity() {
        super();

        // Resolved in the constructor, before onCreate, because onCreate checks login state and
        // updateViewData reads login info through it.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getInstance().getService(
                "user_info");
        mLoginReceiver = new LoginStatusReceiver(this);
    }

    @Override
    protected String getPageName() {
        return "Page_Address";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);

        initTitlebar();
        // initView must run before updateViewData, which writes into the text views it looks up;
        // reversing them would throw a NullPointerException.
        initView();
        updateViewData();
        // Registered before the login flow below may start, so the page can react to its result;
        // the matching unregister is in onDestroy.
        WBBroadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("action_login"));

        mApiHandler = new ApiHandler();
        // Without a login the page still shows placeholders; the login screen is opened and
        // LoginStatusReceiver later refreshes or finishes this page.
        if (!mUserInfoManager.isLoggedIn()) {
            LoginEntry.startLogin(this);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitlebar() {
        TextView titleTv = (TextView) findViewById(R.id.ep);
        titleTv.setText("收件信息");

        View backBtn = findViewById(R.id.ej);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView saveBtn = (TextView) findViewById(R.id.en);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(this);
    }

    private void initView() {
        mAddresseeTv = (TextView) findViewById(R.id.cF);
        mAddressTv = (TextView) findViewById(R.id.cD);
        mMobileTv = (TextView) findViewById(R.id.cH);

        findViewById(R.id.cE).setOnClickListener(this);
        findViewById(R.id.cC).setOnClickListener(this);
        findViewById(R.id.cG).setOnClickListener(this);
    }

    final void updateViewData() {
        // Each field falls back to the placeholder string when no user info exists or its stored
        // value is empty; requestSave treats that placeholder as missing input.
        String addresseeStr = "未填写", addressStr = "未填写", mobileStr = "未填写";
        WbMsgLoginDO userInfo = mUserInfoManager.getLoginInfo();
        if (userInfo != null) {
            if (!StringUtil.isEmpty(userInfo.deliveryName)) {
                addresseeStr = userInfo.deliveryName;
            }

            if (!StringUtil.isEmpty(userInfo.deliveryAddress)) {
                addressStr = userInfo.deliveryAddress;
            }

            if (!StringUtil.isEmpty(userInfo.deliveryMobile)) {
                mobileStr = userInfo.deliveryMobile;
            }
        }
        mAddresseeTv.setText(addresseeStr);
        mAddressTv.setText(addressStr);
        mMobileTv.setText(mobileStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterReceiver(mLoginReceiver);
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps from the three editable rows and the title bar's save and back buttons,
        // all registered with this activity as listener.
        switch (view.getId()) {
            case R.id.cE:
                modifyAddressee();
                break;
            case R.id.cC:
                modifyAddress();
                break;
            case R.id.cG:
                modifyMobile();
                break;
            case R.id.en:
                requestSave();
                break;
            case R.id.ej:
                processMessage(101);
                break;
        }
    }

    /** 请求保存信息 */
    private void requestSave() {
        UiUtils.hideKeyboard(this, getCurrentFocus());

        if (!NetWorkUtils.isNetworkConnected(FillAddressActivity.this)) {
            UiUtils.showToast(this, R.string.cp);
            return;
        }

        // Values come from the text views, not the login info, so they include edits accepted by
        // the dialogs but not yet saved.
        String addressee = mAddresseeTv.getText().toString();
        String address = mAddressTv.getText().toString();
        String mobile = mMobileTv.getText().toString();

        // A never-filled field shows the placeholder; for example, an empty stored deliveryName
        // left unedited reaches here as the placeholder and gives the ct toast instead of being
        // sent.
        if (StringUtil.isEmpty(addressee) || "未填写".equals(addressee)) {
            UiUtils.showToast(this, R.string.ct);
            return;
        }

        if (StringUtil.isEmpty(address) || "未填写".equals(address)) {
            UiUtils.showToast(this, R.string.cs);
            return;
        }

        if (!StringUtil.isMobileNo(mobile)) {
            UiUtils.showToast(this, R.string.cD);
            return;
        }

        WbMsgLoginDO userInfo = mUserInfoManager.getLoginInfo();

        // Skips the request when all three values equal the cached ones; with no cached login info
        // this check is bypassed and the request is sent.
        if (userInfo != null && addressee.equals(userInfo.deliveryName)
                && address.equals(userInfo.deliveryAddress) && mobile.equals(userInfo.deliveryMobile)) {
            UiUtils.showToast(this, "您未修改收件信息");
            return;
        }

        // Stored before the request so the response listener writes exactly what was sent into the
        // login info.
        mModifiedAddressee = addressee;
        mModifiedAddress = address;
        mModifiedMobile = mobile;

        WbMsgFillAddressInfoReq request = new WbMsgFillAddressInfoReq();
        request.deliveryName = addressee;
        request.deliveryAddress = address;
        request.deliveryMobile = mobile;
        FillAddressInfoHelper helper = new FillAddressInfoHelper(request);
        helper.setOnDataReceivedListener(mOnDataReceivedListener);
        mApiHandler.request("requestFillAddressInfo", helper);
    }

    /**
     * 修改收件人
     */
    private void modifyAddressee() {
        String addressee = null;
        // The dialog is prefilled from the stored login info, not from mAddresseeTv, so an
        // accepted but unsaved edit is not shown on reopening.
        WbMsgLoginDO userInfo = mUserInfoManager.getLoginInfo();

        if (userInfo != null) {
            addressee = userInfo.deliveryName;
        }

        final CustomEditDialog dialog = new CustomEditDialog(this);
        dialog.setEditHeight(UiUtils.dip2px(60f));

        if (StringUtil.isEmpty(addressee)) {
            dialog.setHint("请输入收件人");
        } else {
            dialog.setMessage(addressee);
        }
        dialog.setPositiveBtn("确定");
        // Confirm keeps the dialog open until setAddressee accepts the text; cancel just dismisses
        // it.
        dialog.setPositiveOnClickListener(new ConfirmAddresseeListener(this, dialog));
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new CancelAddresseeListener(this, dialog));
        dialog.show();
    }

    /**
     * Called by ConfirmAddresseeListener; for empty text it toasts and returns false so the caller
     * keeps the dialog open, otherwise it updates the view and returns true.
     */
    final boolean setAddressee(String addressee) {
        if (StringUtil.isEmpty(addressee)) {
            UiUtils.showToast(FillAddressActivity.this, R.string.ct);
            return false;
        }

        mAddresseeTv.setText(addressee);
        return true;
    }

    /**
     * 修改邮寄地址
     */
    private void modifyAddress() {
        String address = null;
        WbMsgLoginDO userInfo = mUserInfoManager.getLoginInfo();

        if (userInfo != null) {
            address = userInfo.deliveryAddress;
        }

        // Same prefilling rule as modifyAddressee, reading deliveryAddress; unlike the other two
        // dialogs no edit height is set here.
        final CustomEditDialog dialog = new CustomEditDialog(this);
        if (StringUtil.isEmpty(address)) {
            dialog.setHint("请输入邮寄地址");
        } else {
            dialog.setMessage(address);
        }
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new ConfirmAddressListener(this, dialog));
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new CancelAddressListener(this, dialog));
        dialog.show();
    }

    /**
     * Same contract as setAddressee for the address: an empty value is refused with a toast and
     * the text view is left unchanged.
     */
    final boolean setAddress(String address) {
        if (StringUtil.isEmpty(address)) {
            UiUtils.showToast(FillAddressActivity.this, R.string.cs);
            return false;
        }

        mAddressTv.setText(address);
        return true;
    }

    /**
     * 修改电话号码
     */
    private void modifyMobile() {
        String mobile = null;
        WbMsgLoginDO userInfo = mUserInfoManager.getLoginInfo();

        if (userInfo != null) {
            mobile = userInfo.deliveryMobile;
        }

        final CustomEditDialog dialog = new CustomEditDialog(this);
        dialog.setEditHeight(UiUtils.dip2px(60f));
        // Phone input type so the keyboard offers digits; the value is still validated in
        // setMobile.
        dialog.setInputType(InputType.TYPE_CLASS_PHONE);

        if (StringUtil.isEmpty(mobile)) {
            dialog.setHint("请输入手机号码");
        } else {
            dialog.setMessage(mobile);
        }
        dialog.setPositiveBtn("确定");
        dialog.setPositiveOnClickListener(new ConfirmMobileListener(this, dialog));
        dialog.setNegativeBtn("取消");
        dialog.setNegativeOnClickListener(new CancelMobileListener(this, dialog));
        dialog.show();
    }

    /**
     * Accepts only values that pass StringUtil.isMobileNo, returning false so
     * ConfirmMobileListener keeps the dialog open; an accepted number appears at once in mMobileTv
     * but is saved only by requestSave.
     */
    final boolean setMobile(String mobile) {
        if (!StringUtil.isMobileNo(mobile)) {
            UiUtils.showToast(FillAddressActivity.this, R.string.cD);
            return false;
        }

        mMobileTv.setText(mobile);
        return true;
    }
}
