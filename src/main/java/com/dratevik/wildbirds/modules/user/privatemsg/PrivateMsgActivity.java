/*
 * Shows a paged list of private messages and routes taps out of it. onCreate builds a
 * PrivateMsgAdapter with this activity as its controller and a PrivateMsgBusiness as the list
 * logic of a WBListDataLogic, at 20 items a page. initView binds both to the list view with a
 * loading-state view, then requests cached data. Pull-down refresh and the retry button both end
 * in reload. A row tap marks the message read and opens SendPrivateMsgActivity for its sender,
 * while an avatar tap comes back through processMessageDelegate and opens the sender's user page.
 * The unread private-letter counter is reset each time the page is created.
 */
package com.dratevik.wildbirds.modules.user.privatemsg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.api.user.privatemsg.WbMsgPrivateMsgItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.nofity.NofityManager;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 私信列表页
 */
public class PrivateMsgActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // data
    private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy()
            .getService("user_info");
    // ui
    private WBListView mListView;
    private PrivateMsgAdapter mAdapter;
    private DataLoadingView mDataLoadingView;

    /**
     * Shared by the retry listener, the delayed refresh runnable, onItemClick and onDestroy, so it
     * must be assigned in onCreate before initView runs.
     */
    WBListDataLogic mListDataLogic;
    private PrivateMsgBusiness mBusiness;

    /**
     * Runs the delayed reload after a pull-down refresh.
     */
    SafeHandler mHandler;

    @Override
    protected String getPageName() {
        return "Page_Mail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ci);

        mHandler = new SafeHandler();

        // data
        mAdapter = new PrivateMsgAdapter(this);
        // The adapter forwards avatar clicks to this controller, where processMessageDelegate
        // handles them as EVENT_AVATAR_CLICKED.
        mAdapter.setController(this);
        mBusiness = new PrivateMsgBusiness();
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        // The page size becomes the limit passed to PrivateMsgBusiness.fetchList, which turns
        // offset/limit into a page index (offset 40 gives page 2).
        mListDataLogic.setPageSize(20);

        // ui
        initTitlebar();
        initView();

        // 重置未读信息条数
        ((NofityManager) ServiceProxyFactory.getBaseProxy().getService("notify"))
                .resetPrivateLetterCount();
    }

    private void initTitlebar() {
        // title
        TextView titleTv = (TextView) findViewById(R.id.gy);
        titleTv.setText("私信");
        // back button
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        WBListDataLogic.DefaultStateListener loadStateListener = new WBListDataLogic.DefaultStateListener(
                mDataLoadingView,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListDataLogic != null) {
                            // Retry handler for the loading view; the second listener opens the
                            // system wireless settings instead.
                            mListDataLogic.reload();
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NetWorkUtils.openWirelessSettings();
                    }
                });

        mListView = (WBListView) findViewById(R.id.hW);
        // Binding has to happen after the adapter and list logic are configured, because the list
        // view drives loading through mListDataLogic from here on.
        mListView.bindDataLogic(mAdapter, mListDataLogic, loadStateListener);
        mListView.setOnItemClickListener(this);
        // 添加下拉刷新功能
        mListView.enableDownRefresh(true);
        View headView = findViewById(R.id.hN);
        mListView.setPullDownHeadView(headView);
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {

                // 下拉刷新时延时0.35s后重新加载
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reload starts 350 ms after the pull-down fires.
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        // The first load asks for cached data once the views are bound.
        mListDataLogic.loadCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListDataLogic != null) {
            // Releases the list logic when the page closes; the null check covers the case where
            // onCreate failed before assigning it.
            mListDataLogic.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // The message code is handled by the base class through processMessageDelegate's
                // default branch.
                processMessage(101);
                break;
        }
    }

    @Override
    protected boolean processMessageDelegate(int msgType, Object... data) {
        boolean consumed = true;
        switch (msgType) {
            case PrivateMsgAdapter.EVENT_AVATAR_CLICKED: {
                // The adapter passes the clicked item as data[0] and its position as data[1]; a
                // missing item ends handling but still reports the message as consumed.
                if (null == data) {
                    break;
                }
                try {
                    WbMsgPrivateMsgItemDO item = (WbMsgPrivateMsgItemDO) data[0];
                    if (null == item) {
                        break;
                    }

                    StaUtils.trackPageEvent(this.getPageName(), "page");
                    // Opens the profile of the message's sender, identified by notifyUserName and
                    // notifyNickName.
                    UserpageActivity.gotoPage(this, item.notifyUserName, item.notifyNickName);
                } catch (Throwable t) {
                    WBLog.logException(t);
                }
                break;
            }
            default:
                // Every message type other than the avatar click falls through to BaseActivity's
                // handling, and its result is returned as-is.
                consumed = super.processMessageDelegate(msgType, data);
                break;
        }
        return consumed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic == null || mAdapter == null) {
            return;
        }

        // List positions count one row ahead of the data items, so position 1 maps to item 0.
        WBItem wbItem = mListDataLogic.getItem(position - 1);
        if (wbItem == null) {
            return;
        }
        WbMsgPrivateMsgItemDO item = (WbMsgPrivateMsgItemDO) wbItem.getData();
        // Tapping a row whose sender is blank or is the current user (per UserInfoManager) does
        // nothing.
        if ((item == null) || StringUtil.isBlank(item.notifyUserName)
                || item.notifyUserName.equals(mUserInfoManager.getUserName())) {
            return;
        }

        // 修改已读状态，通知界面刷新
        item.isNotified = 1;
        // Setting isNotified to 1 before refreshing makes PrivateMsgViewHolder hide the row's new
        // marker on the next bind.
        mAdapter.notifyDataSetChanged();

        // 跳转到与该用户的私信发送页
        SendPrivateMsgActivity.gotoPage(this, item.notifyUserName, item.notifyNickName);
    }

}
