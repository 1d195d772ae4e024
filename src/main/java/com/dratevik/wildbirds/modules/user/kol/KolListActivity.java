/*
 * Shows a pull-to-refresh list of KOL entries backed by KolListBusiness through WBListDataLogic,
 * which asks for 20 items per page and feeds KolListAdapter. onCreate must build the handler,
 * business, adapter and data logic before initView, because initView binds them to the list and at
 * once loads the cached first page. Row taps open the detail page. Avatar taps come back from the
 * adapter as EVENT_CLICK_AVATAR through processMessageDelegate and open the user page. onDestroy
 * tears down both the data logic and the handler.
 */
package com.dratevik.wildbirds.modules.user.kol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.datatype.KolItem;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;

public class KolListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    SafeHandler mHandler;

    private WBListView mListView;
    private DataLoadingView mDataLoadingView;
    private KolListAdapter mAdapter;
    private KolListBusiness mBusiness;

    WBListDataLogic mListDataLogic;

    /**
     * Starts the page without a title extra, so initTitlebar falls back to its built-in title.
     */
    public static void gotoPage(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, KolListActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "Page_KOL";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.af);

        mHandler = new SafeHandler();
        mBusiness = new KolListBusiness();
        mAdapter = new KolListAdapter(this);
        // Makes this activity the controller that receives the adapter's avatar clicks, which
        // arrive in processMessageDelegate.
        mAdapter.setController(this);

        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        mListDataLogic.setPageSize(20);

        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        // A non-blank "title" extra replaces the built-in title text.
        String title = getIntent().getStringExtra("title");
        if (StringUtil.isBlank(title)) {
            title = "\u8fbe\u4eba\u5802";
        }
        TextView titleText = (TextView)findViewById(R.id.gy);
        titleText.setText(title);
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        findViewById(R.id.oN).setOnClickListener(this);

    }

    private void initView() {
        mListView = (WBListView) findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);

        // The first listener retries by reloading the data logic. The second opens the system
        // wireless settings for the no-network state.
        WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
                new View.OnClickListener() {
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
        mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
        mListView.enableDownRefresh(true);

        mListView.setPullDownHeadView(findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            // The reload is posted 350 ms later through mHandler instead of running at once.
            // mHandler is destroyed in onDestroy along with the data logic.
            @Override
            public void onRefresh() {
                // 延迟刷新
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);
        // Fills the list from the first page that KolListBusiness cached under kol_list_data_0,
        // before any network fetch.
        mListDataLogic.loadCache();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if (mHandler != null)
        {
            mHandler.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes message 101 to the base activity's processMessage handling.
            case R.id.gm: {
                processMessage(101);
                break;
            }
            case R.id.oN: {
                if (mListView != null)
                {
                    mListView.backToTop();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 去详情页
        if (mListDataLogic != null) {
            int tmpIndex = position - 1; // 减去header
            // Only the upper bound is checked. For example, with 20 loaded items, list position 20
            // maps to index 19, the last item.
            if (tmpIndex < mListDataLogic.getCount()) {
                WBItem wbItem = mListDataLogic.getItem(tmpIndex);
                if (wbItem != null) {
                    KolItem data = (KolItem) wbItem.getData();
                    DetailActivity.gotoDetail(this, data);

                }
            }
        }
    }


    /**
     * Handles EVENT_CLICK_AVATAR, whose arguments are the KolItem and its position as sent by
     * KolListAdapter. Every other code goes to the base class.
     */
    @Override
    protected boolean processMessageDelegate(int what, Object... msg) {
        switch (what) {
            case KolListAdapter.EVENT_CLICK_AVATAR: {
                KolItem item = (KolItem) msg[0];
                ((Integer) msg[1]).intValue();
                gotoUserInfo(item);
                return true;
            }
            default: {
                return super.processMessageDelegate(what, msg);
            }
        }
    }

    /**
     * Uses the item's userName and author fields to open that user's page.
     */
    private void gotoUserInfo(KolItem item) {
        UserpageActivity.gotoPage(this, item.userName, item.author);
    }
}
