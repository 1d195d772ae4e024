/*
 * Hosts the forest page: a title bar, a header of categories from ForestHeaderController, and a
 * three-column list of recommended users. The list is fed by WBListDataLogic over
 * RecommendGeekBusiness. onCreate builds the handler, header, adapter and data logic and registers
 * the follow-state receiver. onCreateView then uses those objects to wire the list, so it depends
 * on onCreate having run. Card taps come back from the adapter as EVENT_ITEM_CLICKED through
 * processMessageDelegate and open the user's page, and onDestroy unregisters the receiver and
 * tears down the header, data logic and handler.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.search.SearchActivity;
import com.dratevik.wildbirds.modules.user.ugc.geek.RecommendGeekBusiness;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;

public class ForestFragment extends BaseFragment implements View.OnClickListener {
    WBListDataLogic dataLogic;
    private WBListView listView;
    private ForestAdapter adapter;
    private RecommendGeekBusiness recommendBusiness;
    private DataLoadingView loadingView;
    private ForestHeaderController headerController;
    SafeHandler handler;

    @Override
    protected String getPageName() {
        return "Page_Forest";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isFakedAsSinglePage = true;

        handler = new SafeHandler();
        // The header controller starts its category request in its constructor, so categories
        // begin loading here, before any view exists.
        headerController = new ForestHeaderController(getActivity());
        headerController.setParentController(this);
        headerController.setPageKey(getPageName());

        adapter = new ForestAdapter(getActivity());
        adapter.setController(this);
        // Three columns match the three card slots that ForestViewHolder fills per row.
        adapter.setColumnCount(3);

        recommendBusiness = new RecommendGeekBusiness();
        recommendBusiness.setEndReached(true);

        dataLogic = new WBListDataLogic();
        dataLogic.setListLogic(recommendBusiness);
        dataLogic.setPageSize(50);

        // Registered here and unregistered in onDestroy, so follow changes broadcast elsewhere
        // update this list for the fragment's whole lifetime, including while its view is gone.
        WBBroadcastManager.registerLocalReceiver(refreshReceiver, new IntentFilter("action_attention"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.aS, null);
        initTitleBar(rootView);
        initListView(rootView);
        return rootView;
    }

    /**
     * Applies a follow or unfollow broadcast to the loaded items. Every item whose userName equals
     * key_username gets isAttention 1 for action add or 0 for cancel, and any other action changes
     * nothing. A blank username or action, or no loaded items, returns before touching the
     * adapter; otherwise the adapter is refreshed even if no item matched.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataLogic == null) {
                return;
            }
            String username = intent.getStringExtra("key_username");
            String action = intent.getStringExtra("key_action");
            if (StringUtil.isBlank(username) || StringUtil.isBlank(action)) {
                return;
            }
            ArrayList<WBItem> items = dataLogic.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            for (WBItem wbItem : items) {
                GeekItem data = (GeekItem) wbItem.getData();
                if (data == null) {
                    continue;
                }
                if (username.equals(data.userName)) {
                    if ("add".equals(action)) {
                        data.isAttention = 1;
                    } else if ("cancel".equals(action)) {
                        data.isAttention = 0;
                    }
                }
            }
            dataLogic.getAdapter().notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(refreshReceiver);
        if (headerController != null) {
            headerController.onDestroy();
        }
        if (dataLogic != null) {
            dataLogic.destroy();
        }
        if (handler != null) {
            handler.destroy();
        }
    }

    private void initTitleBar(View rootView) {
        TextView titleTv = (TextView) rootView.findViewById(R.id.gy);
        titleTv.setText(getString(R.string.cf));
        // Tapping the title area (oN) scrolls the list back to the top, and the text button gu
        // opens search; both are routed through onClick.
        rootView.findViewById(R.id.oN).setOnClickListener(this);

        TextView btnTv = (TextView) rootView.findViewById(R.id.gu);
        btnTv.setVisibility(View.VISIBLE);
        btnTv.setText(R.string.bx);
        btnTv.setTextColor(getResources().getColor(R.color.f));
        btnTv.setOnClickListener(this);
    }

    private void initListView(View rootView) {
        loadingView = (DataLoadingView) rootView.findViewById(R.id.cf);
        // The state listener drives loadingView: its first click handler retries by reloading, and
        // the second opens the device's wireless settings.
        WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(loadingView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataLogic != null) {
                            dataLogic.reload();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetWorkUtils.openWirelessSettings();
                    }
                });
        listView = (WBListView) rootView.findViewById(R.id.hW);
        // The header is added as non-selectable, so it scrolls with the cards but does not take
        // item selection.
        listView.addHeaderView(headerController.getContentView(), null, false);
        listView.bindDataLogic(adapter, dataLogic, stateListener);
        listView.enableDownRefresh(true);
        listView.setPullDownHeadView(rootView.findViewById(R.id.hN));
        listView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload is posted 350ms later through the fragment's handler instead of
                // running inside the pull callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataLogic.reload();
                    }
                }, 350);
            }
        });
        // Shows cached data first, once the list and its state listener are bound.
        dataLogic.loadCache();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.oN:
                if (listView != null) {
                    listView.backToTop();
                }
                break;
            case R.id.gu:
                SearchActivity.gotoPage(getActivity());
                break;
        }
    }

    @Override
    protected boolean processMessageDelegate(int messageId, Object... objs) {
        boolean result = false;
        switch (messageId) {
            case ForestAdapter.EVENT_ITEM_CLICKED:
                // objs follow the order the adapter sends them: the GeekItem, then the row
                // position, then the column index.
                GeekItem geekItem = (GeekItem) objs[0];
                int position0 = (Integer) objs[1];
                int index = (Integer) objs[2];
                StaUtils.trackPageEvent(getPageName(), "itemClick");
                openUserPage(geekItem);
                result = true;
                break;
        }
        // Messages not handled here fall through to the base class.
        if (!result) {
            result = super.processMessageDelegate(messageId, objs);
        }
        return result;
    }

    /**
     * Opens the tapped user's page by userName with nickName; a null item is ignored.
     */
    private void openUserPage(GeekItem item) {
        if (item == null) {
            return;
        }
        UserpageActivity.gotoPage(getActivity(),  item.userName, item.nickName);
    }
}
