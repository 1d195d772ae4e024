/*
 * Shows a user's profile page from the user name and nickname it is started with. It sets up the
 * title bar, shows a loading view and asks the server for the user's info asynchronously. When the
 * reply arrives, the listener picks one of four profile fragments and puts it into the content
 * container. The choice depends on whether the page belongs to the signed-in user and whether the
 * user holds any medals. Other users' pages also get a report button. onCreate finishes early when
 * there is no user name, because everything else depends on it.
 */
package com.dratevik.wildbirds.modules.user.userpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.GetUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgGetUserInfoReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.report.ReportEntry;
import com.dratevik.wildbirds.modules.user.userpage.fragment.UserpageOtherFragment;
import com.dratevik.wildbirds.modules.user.userpage.fragment.UserpageOtherKolFragment;
import com.dratevik.wildbirds.modules.user.userpage.fragment.UserpageSelfFragment;
import com.dratevik.wildbirds.modules.user.userpage.fragment.UserpageSelfKolFragment;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class UserpageActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String mUserName;

    private String mNickName;

    FragmentManager mFragmentManager;

    DataLoadingView mDataLoadingView;

    WbMsgUserItemDO mUserItemDO;

    /**
     * Signed-in user's account, fetched from the service proxy under the key user_info when the
     * activity is constructed; isSelf, the report-button check and report all compare against its
     * user name.
     */
    private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy(
            "user_info");

    /**
     * Opens the page only when both names are non-blank; otherwise it returns silently and nothing
     * starts.
     */
    public static void gotoPage(Context context, String userName, String nickName) {
        if (StringUtil.isBlank(userName) || StringUtil.isBlank(nickName)) {
            return;
        }
        Intent intent = new Intent(context, UserpageActivity.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("nick_name", nickName);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        // Page name used for statistics events and handed to every profile fragment.
        return "Page_Page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dH);
        mUserName = getIntent().getStringExtra("user_name");
        mNickName = getIntent().getStringExtra("nick_name");
        // Without a user name nothing can load, and isSelf and the title-bar check would throw
        // calling equals on null, so the activity finishes before any view setup.
        if (StringUtil.isBlank(mUserName)) {
            finish();
            return;
        }
        mFragmentManager = getSupportFragmentManager();
        initTitlebar();
        // initView must run before dataLoading because it assigns mDataLoadingView; the request
        // goes last so the loading view is already showing when the reply arrives.
        initView();
        mDataLoadingView.dataLoading();
        requestUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitlebar() {
        TextView titleTextView = (TextView) findViewById(R.id.gy);
        // The nickname is optional here because only gotoPage insists on it; a start without one
        // gets the fixed fallback title.
        if (!StringUtil.isBlank(mNickName)) {
            titleTextView.setText(StringUtil.truncateWithEllipsis(mNickName));
        } else {
            titleTextView.setText("个人秀");
        }
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        // only other users' pages offer the report button
        if (!mUserName.equals(mUserInfoManager.getUserName())) {
            TextView rightbtn = (TextView) findViewById(R.id.gu);
            rightbtn.setVisibility(View.VISIBLE);
            rightbtn.setText("举报");
            rightbtn.setOnClickListener(this);
        }
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.gu:
                // The statistics event is recorded before report's own checks, so it counts taps
                // even when no report is sent.
                StaUtils.trackPageEvent(getPageName(), "claim");
                report();
                break;
        }
    }

    private void requestUserInfo() {
        WbMsgGetUserInfoReq request = new WbMsgGetUserInfoReq();
        request.userName = mUserName;
        GetUserInfoHelper helper = new GetUserInfoHelper(request);
        helper.setListener(mOnDataReceivedListener);
        new ApiHandler().sendAsync("requestGetUserInfo", helper);
    }

    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, int ret, Object... data) {
            // The reply can arrive after the user has left the page; a finishing activity skips
            // all UI work.
            if (isFinishing()) {
                return;
            }
            // A success code with a null data array is handled as an error; on success the first
            // data element is taken as the user record.
            if (resultCode == 0 && data != null) {
                mUserItemDO = (WbMsgUserItemDO) data[0];
                // The listener may run on the request's thread, so view updates and the fragment
                // transaction are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataLoadingView.dataLoadSuccess();
                        BaseFragment fragment;
                        // Four fragments cover own or other page crossed with medal holder or not;
                        // for example, a signed-in user with one medal opening their own page gets
                        // UserpageSelfKolFragment.
                        if (isSelf()) {
                            if (isKol()) {
                                fragment = UserpageSelfKolFragment.newInstance(
                                        UserpageActivity.this.getPageName(), mUserItemDO);
                            } else {
                                fragment = UserpageSelfFragment.newInstance(UserpageActivity.this.getPageName(),
                                        mUserItemDO);
                            }
                        } else {
                            if (isKol()) {
                                fragment = UserpageOtherKolFragment.newInstance(
                                        UserpageActivity.this.getPageName(), mUserItemDO);
                            } else {
                                fragment = UserpageOtherFragment.newInstance(UserpageActivity.this.getPageName(),
                                        mUserItemDO);
                            }
                        }
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.replace(R.id.bF, fragment);
                        // Allowing state loss keeps the commit from throwing when the reply lands
                        // after the activity has saved its state.
                        transaction.commitAllowingStateLoss();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataLoadingView.loadError();
                    }
                });
            }
        }
    };

    private void report() {
        if (StringUtil.isBlank(mUserName)) {
            return;
        }
        // With no connection only a toast is shown; otherwise ReportEntry gets the signed-in
        // user's name first and the viewed user's name second.
        if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
        } else {
            new ReportEntry(UserpageActivity.this).report(mUserInfoManager.getUserName(), mUserName);
        }
    }

    final boolean isSelf() {
        // mUserName is non-null here because onCreate finishes without one.
        return mUserName.equals(mUserInfoManager.getUserName());
    }

    final boolean isKol() {
        // Counts as a medal holder only when the fetched record has a non-empty medal list, so
        // before the reply arrives this is false.
        return mUserItemDO != null && mUserItemDO.medalRespList != null && !mUserItemDO.medalRespList.isEmpty();
    }
}
