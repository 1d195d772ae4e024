/*
 * Shows a ranked list of users to a logged-in viewer. If nobody is logged in, it sends the viewer
 * to login first and finishes if that login is cancelled. onCreate attaches a RankAdapter to the
 * list, then either requests the list at once or waits for the login broadcast to request it. The
 * async result is handled on the UI thread: a missing result shows an error, an empty list shows
 * the empty state, and otherwise the rows go to the adapter. When the logged-in user's nickname is
 * not among the rows, a footer row shows that user's own entry. Taps on rows or on the footer open
 * the matching user page.
 */
package com.dratevik.wildbirds.modules.user.rank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.rank.GetRankListHelper;
import com.dratevik.wildbirds.modules.common.api.user.rank.WbMsgGetRankListReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.List;

public class RankActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private RankViewHolder mRankViewHolder;

    private View mFooterLayout;

    RankAdapter mAdapter;

    DataLoadingView mDataLoadingView;

    private ApiHandler mApiHandler;

    UserInfoManager mUserInfoManager;

    /**
     * Set by each successful list response: true when the logged-in user's nickname was not found
     * among the returned rows, and read by updateFooterViewStatus to decide whether the footer
     * shows.
     */
    boolean isNeedShowFooterItemView;

    public RankActivity() {
        // Looked up once at construction; this "user_info" service supplies the login state and
        // the logged-in user's data for every later check in this class.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        isNeedShowFooterItemView = false;
    }

    @Override
    protected String getPageName() {
        return "Page_CoinRanking";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl);
        // Registered before startLogin may be called below, so the login result broadcast reaches
        // mLoginReceiver; it is unregistered in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver,
                new IntentFilter("action_login"));
        initTitlebar();
        initView();
        mDataLoadingView.dataLoading();
        // The adapter is attached before any request is sent, so a response always finds it set.
        mAdapter = new RankAdapter(this);
        mListView.setAdapter(mAdapter);

        mApiHandler = new ApiHandler();

        if (!mUserInfoManager.isLoggedIn()) {
            LoginEntry.startLogin(this);
        } else {// 已登录直接开始更新列表
            requestGetRankList();
        }
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("排行榜");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mListView = (ListView) findViewById(R.id.hW);
        // The footer is added as non-selectable, so taps on it never reach onItemClick; its inner
        // rank view has its own click listener, handled in onClick.
        mListView.addFooterView(getFooterView(), null, false);
        mListView.setOnItemClickListener(this);
    }

    private View getFooterView() {
        View view = View.inflate(this, R.layout.cm, null);
        mFooterLayout = view.findViewById(R.id.kI);
        // Hidden until a list response decides that the logged-in user needs a separate row.
        mFooterLayout.setVisibility(View.GONE);
        View rankView = view.findViewById(R.id.kH);
        rankView.setOnClickListener(this);
        mRankViewHolder = new RankViewHolder(this, rankView);
        return view;
    }

    // 当前用户不在列表中时，在底部显示当前用户
    final void updateFooterViewStatus() {
        if (isNeedShowFooterItemView) {
            WbMsgLoginDO wmldo = mUserInfoManager.getLoginInfo();
            if (wmldo == null) {
                mFooterLayout.setVisibility(View.GONE);
            } else {
                mFooterLayout.setVisibility(View.VISIBLE);

                // Position 4 falls outside the 0 to 2 range for which RankViewHolder shows a rank
                // icon, so the footer row shows none, and true highlights the nickname as the
                // viewer's own.
                mRankViewHolder.bindData(wmldo.getUserItemDO(), true, 4);
            }
        } else {
            mFooterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
    }

    final void requestGetRankList() {
        WbMsgGetRankListReq req = new WbMsgGetRankListReq();
        // Only the page size is set on the request; the response arrives in
        // mOnDataReceivedListener.
        req.pageSize = 4;
        GetRankListHelper helper = new GetRankListHelper(req);
        helper.setListener(mOnDataReceivedListener);
        mApiHandler.sendAsync("requestGetRankList", helper);
    }

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A login_success action loads the list; otherwise a true isCancel extra closes the
            // page, and any other broadcast is ignored.
            if ("login_success".equals(intent.getStringExtra("action"))) {// 登录成功
                requestGetRankList();
            } else if (intent.getBooleanExtra("isCancel", false)) {
                finish();
            }
        }
    };


    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onDataReceived(int returnCode, final int type,
                                   final Object... contents) {
            // Results that arrive after the activity has started finishing are dropped.
            if (!isFinishing() && mDataLoadingView != null) {
                if (returnCode == 0) {// 数据请求成功
                    // View changes are posted with runOnUiThread so they run on the main thread,
                    // whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (contents == null || contents.length == 0) {// 错误页面
                                mDataLoadingView.loadError();
                            } else {
                                // The first content item is taken to be the user list; a success
                                // with no contents is shown as an error, and a null or empty list
                                // as the empty state.
                                List<WbMsgUserItemDO> users = (List<WbMsgUserItemDO>) contents[0];
                                if (users == null || users.isEmpty()) {// 空页面
                                    mDataLoadingView.noContentView();
                                } else {
                                    // 判断用户列表里是否有当前用户的昵称
                                    WbMsgLoginDO wmldo = mUserInfoManager
                                            .getLoginInfo();
                                    boolean isIn = false;
                                    if (wmldo != null) {
                                        WbMsgUserItemDO loginUserItem = wmldo
                                                .getUserItemDO();
                                        // Matching is by nickname only. With no login info or a
                                        // blank nickname, isIn stays false and the footer is
                                        // requested; updateFooterViewStatus then hides it again if
                                        // the login info is null.
                                        if (loginUserItem != null
                                                && !StringUtil
                                                .isBlank(loginUserItem.nickName)) {
                                            for (WbMsgUserItemDO userItem : users) {
                                                if (loginUserItem.nickName
                                                        .equals(userItem.nickName)) {
                                                    isIn = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (isIn) {
                                        isNeedShowFooterItemView = false;
                                    } else {
                                        isNeedShowFooterItemView = true;
                                    }
                                    if (mAdapter != null) {
                                        mAdapter.setUsers(users);
                                    }
                                    updateFooterViewStatus();
                                    mDataLoadingView.dataLoadSuccess();
                                }
                            }
                        }
                    });
                } else {// 请求失败,请点击重试
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mDataLoadingView.loadError();
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gm:
                this.processMessage(101);
                break;

            case R.id.kH:
                // The footer row opens the logged-in user's own page, using the name and nickname
                // from the login info rather than from the bound user item.
                WbMsgLoginDO wmldo = mUserInfoManager.getLoginInfo();
                if (wmldo != null) {
                    StaUtils.trackPageEvent(getPageName(), "page");
                    gotoUserInfo(wmldo.userName, wmldo.nickName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mAdapter != null) {
            // The position comes straight from the ListView; since the footer is non-selectable,
            // only list rows arrive here.
            WbMsgUserItemDO item = mAdapter.getItem(position);
            if (item != null) {
                StaUtils.trackPageEvent(getPageName(), "page");
                gotoUserInfo(item.userName, item.nickName);
            }
        }
    }

    private void gotoUserInfo(String userName, String nickName) {
        // Navigation happens only when both the user name and the nickname are non-blank;
        // otherwise the tap does nothing.
        if (!StringUtil.isBlank(userName) && !StringUtil.isBlank(nickName)) {
            UserpageActivity.gotoPage(this, userName, nickName);
        }
    }
}
