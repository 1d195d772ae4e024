/*
 * Shows the user's exchange history as a paged list that refreshes on pull-down. onCreate builds
 * MyExchangeListBusiness, the adapter and a WBListDataLogic with a page size of 20, and initView
 * then binds all three to the WBListView. WBListDataLogic fetches pages through the business
 * object and drives both the adapter and the DataLoadingView. The loading view's two buttons
 * either reload the list or open wireless settings. Tapping a row whose state is not 0 logs a
 * click event and opens the cargo details for that exchange.
 */
package com.dratevik.wildbirds.modules.user.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.user.exchange.api.MyExchangeListBusiness;
import com.dratevik.wildbirds.modules.user.exchange.api.WbMsgExchangeItemDO;
import com.dratevik.wildbirds.modules.user.exchange.cargo.MyExchangeCargoInfoActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 我的兑换
 */
public class MyExchangeListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {


    /**
     * Holds the paging state and the loaded items; the list view, the refresh callbacks and
     * onItemClick all read it.
     */
    WBListDataLogic mListDataLogic;

    // 列表控件
    private WBListView mListView;

    // 加载提示
    private DataLoadingView mDataLoadingView;

    // 适配器
    private MyExchangeListAdapter mAdapter;

    private MyExchangeListBusiness mBusiness;

    SafeHandler mHandler;

    /**
     * 我的兑换 activity的启动入口
     * @param ctx    context from other activity
     */
    public static void gotoPage(Context ctx) {
        // A null context is ignored, and no page is started.
        if(ctx != null) {
            Intent intent = new Intent(ctx,MyExchangeListActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "Page_ExchangeHistory";
    }

    /**
     * Activity生命周期 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        // Used only to delay the pull-down reload; it is destroyed in onDestroy.
        mHandler = new SafeHandler();
        mBusiness = new MyExchangeListBusiness();
        mAdapter = new MyExchangeListAdapter(this, R.layout.bS);
        mListDataLogic = new WBListDataLogic();
        // The business object and page size are set before initView binds this logic and calls
        // loadCache.
        mListDataLogic.setListLogic(mBusiness);
        mListDataLogic.setPageSize(20);
        // Runs after setContentView, because both init methods look up views in that layout.
        initTitlebar();
        initView();
    }

    private void initTitlebar(){
        ((TextView)findViewById(R.id.gy)).setText("我的兑换");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        findViewById(R.id.oN).setOnClickListener(this);
    }

    private void initView(){
        mListView = (WBListView)findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView)findViewById(R.id.cf);

        // The first click listener reloads the list as a retry; the second opens the system
        // wireless settings.
        WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListDataLogic != null) {
                    mListDataLogic.reload();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkUtils.openWirelessSettings();
            }
        });
        mListView.bindDataLogic(mAdapter, mListDataLogic, listener);

        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload starts 350 ms after the refresh gesture, not at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);
        // Called last, after bindDataLogic has given the data logic its adapter and state
        // listener.
        mListDataLogic.loadCache();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before onCreate has assigned these fields.
        super.onDestroy();
        if(mListDataLogic != null) {
            mListDataLogic.destroy();
        }

        if (mHandler != null){
            mHandler.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm: {
                // Forwards the message code 101 to the inherited processMessage.
                processMessage(101);
                break;
            }
            case R.id.oN:{
                if (mListView != null) {
                    mListView.backToTop();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListDataLogic != null){
            // The data index is one less than the list position, so position 3 reads item 2 and is
            // logged as index "2"; a null item ends the click.
            int index = position - 1;
            WBItem item = mListDataLogic.getItem(index);
            if(item != null){
                WbMsgExchangeItemDO exchangeItem = (WbMsgExchangeItemDO)item.getData();
                // Rows in state 0 log no event and open no page.
                if(exchangeItem.state!=0){
                    //记录点击
                    Map<String,String> paramMap = new HashMap<String, String>();
                    paramMap.put("index", String.valueOf(index));
                    paramMap.put("title", exchangeItem.exchangeItemName);
                    StaUtils.trackPageEventWithParams(getPageName(), "itemClick", paramMap);

                    MyExchangeCargoInfoActivity.gotoPage(MyExchangeListActivity.this, exchangeItem.userExchangeItemId);
                }
            }
        }
    }
}
