/*
 * Hosts the home screen as a two-tab pager. Page 0 is a RecommendController backed by
 * RecommendBusiness, and page 1 is another RecommendController backed by AttentionBusiness. Both
 * controllers and their content views are built in onCreate, before any view exists; onCreateView
 * then wires the tab strip and pager to those views and starts loading only the recommend list.
 * The attention list loads when its page is selected. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, can push a goods item to the top of the recommend list.
 */
package com.dratevik.wildbirds.modules.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.adapter.CommonPagerAdapter;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.search.SearchActivity;
import com.dratevik.wildbirds.ui.view.TabNavigationView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.utils.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener{

    private CommonPagerAdapter pagerAdapter;
    private List<View> pageViews;
    /**
     * Index of the shown page, 0 or 1; getPageName reads it for statistics, so it must change
     * between the page-end and page-start calls.
     */
    int currentPage = 0;
    TabNavigationView tabView;
    ViewPager viewPager;

    /*
     * 推荐总控制器
     */
    RecommendController recommendController;
    /*
     * 关注总控制器
     */
    RecommendController attentionController;

    private TabNavigationView.TabNavigationItemClickListener tabClickListener  = new TabNavigationView.TabNavigationItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // When the position changes, setCurrentItem also fires onPageSelected, which reports
            // statistics and sets currentPage and the tab selection itself.
            viewPager.setCurrentItem(position);
            currentPage = position;
        }
    };

    @Override
    protected String getPageName() {
        // The tab index decides which name statistics see: 0 is the recommend page, and any other
        // index is the attention page.
        return currentPage == 0 ? "Page_Home" : "Page_AttentionHome";
    }

    /**
     * mock对应类型的数据
     * <br/>
     * 接收逻辑需要跟{@link com.dratevik.wildbirds.ui.view.richview.WBListDataLogic#addItem(int, WBItem)}搭配处理
     */
    private BroadcastReceiver mockDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mock items are dropped while the recommend list is not ready.
            if (recommendController == null || recommendController.getListDataLogic() == null) {
                return ;
            }
            // The extra must be a WbMsgCommonItemDO; anything else, or no extra, is ignored.
            Serializable item = intent.getSerializableExtra("key_content");
            if (item == null || !(item instanceof WbMsgCommonItemDO)) {
                return ;
            }
            WbMsgCommonItemDO itemDo = (WbMsgCommonItemDO) item;
            // Only goods items, type 0, are injected; other types are ignored.
            if (itemDo != null && itemDo.type == 0) {
                /*
                 * mock商品数据
                 */
                ContentUIItem mockItem = new ContentUIItem();
                mockItem.goodsItem = new GoodsItem(itemDo);
                WBItem wbItem = new WBItem();
                wbItem.setData(mockItem);
                /*
                 * 在最上层添加mock的商品数据
                 */
                recommendController.getListDataLogic().addItem(0, wbItem);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the pager listener runs, so each tab switch is reported to statistics as
        // leaving one page and entering another.
        isFakedAsSinglePage = true;
        recommendController = new RecommendController(getActivity(), new RecommendBusiness(), true);
        recommendController.setParentController(this);
        recommendController.setPageName("Page_Home");
        attentionController = new RecommendController(getActivity(), new AttentionBusiness(), false);
        attentionController.setParentController(this);
        attentionController.setPageName("Page_AttentionHome");

        pageViews = new ArrayList<View>();
        // Order sets the tab mapping: index 0 is recommend and index 1 is attention, matching the
        // titles in initTabs and the which == 1 check.
        pageViews.add(recommendController.getContentView());
        pageViews.add(attentionController.getContentView());

        WBBroadcastManager.registerLocalReceiver(mockDataReceiver, new IntentFilter("action_add_ugc_mock_data"));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd, container, false);
        initTabs(view);
        initViewPager(view);
        /*
         * 先请求推荐总控制器的数据
         */
        recommendController.loadData();
        return view;
    }

    private void initTabs(View contentView) {
        String[] tabTitle = new String[]{ "推荐","关注"};
        tabView = (TabNavigationView)contentView.findViewById(R.id.nW);
        // The tab view's parent must be a FrameLayout for this cast; the strip is set to 140dp
        // wide.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabView.getLayoutParams();
        layoutParams.width = UiUtils.dpToPx(140);
        tabView.setLayoutParams(layoutParams);
        tabView.setWidth(UiUtils.dpToPx(140));
        tabView.setTabContent(tabTitle);
        tabView.setTabNavigationItemClickListener(tabClickListener);

        //search view
        TextView searchView = (TextView) contentView.findViewById(R.id.gu);
        searchView.setVisibility(View.VISIBLE);
        searchView.setText(R.string.bx);
        searchView.setTextColor(getResources().getColor(R.color.f));
        searchView.setOnClickListener(this);
    }

    private void initViewPager(View contentView) {
        pagerAdapter = new CommonPagerAdapter(pageViews);
        viewPager = (ViewPager) contentView.findViewById(R.id.rJ);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int which) {
                // The end event goes out under the old page name before currentPage changes, and
                // the start event under the new one.
                if(isFakedAsSinglePage){
                    //作为独立页面统计
                    StaUtils.onPageEnd(getActivity(), getPageName());
                }
                currentPage = which;
                tabView.setSelected(which);
                if(isFakedAsSinglePage){
                    //作为独立页面统计
                    StaUtils.onPageStart(getActivity(), getPageName());
                }
                // loadData is called every time the attention page is selected, not only the first
                // time.
                if(which == 1){
                    attentionController.loadData();
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; each controller then gets
        // its own onDestroy.
        WBBroadcastManager.unregisterLocalReceiver(mockDataReceiver);
        if (recommendController != null) {
            recommendController.onDestroy();
        }
        if (attentionController != null) {
            attentionController.onDestroy();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.gu:{
                SearchActivity.gotoPage(getActivity());
                break;
            }
            default:
                break;
        }
    }
}
