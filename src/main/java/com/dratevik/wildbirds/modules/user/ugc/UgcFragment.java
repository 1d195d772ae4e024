/*
 * Hosts three UgcController lists, "new", "hot" and "VIP", as pages of a ViewPager under a tab
 * strip. The controllers are built in onCreate with business types 1, 0 and 2. Their content views
 * fill pageViews in tab order before onCreateView uses that list in initPager. currentPage follows
 * both tab clicks and swipes, and getPageName derives the statistics page from it. Taps on an item
 * or on its author reach processMessageDelegate as messages 1001 and 1002, which open the detail
 * page or the user page. A publish button opens IssueActivity.
 */
package com.dratevik.wildbirds.modules.user.ugc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.adapter.CommonPagerAdapter;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.user.issue.IssueActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.TabNavigationView;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户频道
 */
public class UgcFragment extends BaseFragment implements View.OnClickListener{

    /**
     * XML inflate的view，{@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)}获得
     */
    private View rootView;
    /**
     * UgcFragment对应的三个Controller，分别为最新/最热/VIP
     */
    private UgcController newController;
    private UgcController hotController;
    private UgcController vipController;
    /**
     * ViewPager
     */
    ViewPager viewPager;
    /**
     * Controller的View容器
     */
    private List<View> pageViews;
    /**
     * ViewPager 的Adapter
     */
    private CommonPagerAdapter pagerAdapter;
    /**
     * Pading条，可左右在最新/最热/VIP三个标签中切换
     */
    TabNavigationView tabNavigation;
    /**
     * 记录当前最新/最热/VIP档
     */
    int currentPage = 0;

    /**
     * Maps currentPage 0, 1 and 2 to their statistics names. Any other value gives null.
     */
    @Override
    protected String getPageName() {
        if (currentPage == 0){
            return "Page_ForestNew";
        } else if (currentPage == 1){
            return "Page_ForestHot";
        } else if (currentPage == 2){
            return "Page_ForestVIP";
        }
        return null;
    }

    /**
     * Pading条点击回调
     */
    private TabNavigationView.TabNavigationItemClickListener tabClickListener = new TabNavigationView.TabNavigationItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            //各档位的位置为：最新/最热/VIP：0/1/2
            //设置ViewPager的当前指针已达到切换页面的目的
            viewPager.setCurrentItem(position);
            currentPage = position;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //手动统计页面Fragment
        isFakedAsSinglePage = true;
        //初始化最新选项卡Controller
        newController = new UgcController(getActivity(), 1);
        newController.setParentController(this);
        newController.setPageName("Page_ForestNew");
        //初始化最热选项卡Controller
        hotController = new UgcController(getActivity(), 0);
        hotController.setParentController(this);
        hotController.setPageName("Page_ForestHot");
        //初始化VIP选项卡Controller
        vipController = new UgcController(getActivity(), 2);
        vipController.setParentController(this);
        vipController.setPageName("Page_ForestVIP");
        //将三个选项卡的内容view存入list列表，在ViewPager结合
        pageViews = new ArrayList<View>();
        pageViews.add(newController.getContentView());
        pageViews.add(hotController.getContentView());
        pageViews.add(vipController.getContentView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate xml layout
        rootView = inflater.inflate(R.layout.dC, container, false);
        //初始化TabNavi Pading条
        this.initTabs(rootView);
        //初始化ViewPager
        this.initPager(rootView);

        return rootView;
    }

    //初始化TabNavi Pading条
    private void initTabs(View rootView) {
        //发布按钮
        TextView tvTag = (TextView) rootView.findViewById(R.id.gu);
        tvTag.setVisibility(View.VISIBLE);
        // The text size is set in dip units, so it does not follow the user's font scale.
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
        tvTag.setText(R.string.ay);
        tvTag.setOnClickListener(this);
        //最新/最热/VIP，总共3个标签
        String[] tabs = new String[]{"最新","最热","达人"};
        tabNavigation = (TabNavigationView) rootView.findViewById(R.id.nW);
        // The tab strip is fixed at 180 dp and converted to pixels for the screen.
        tabNavigation.setWidth(UiUtils.dpToPx(180.0F));
        tabNavigation.setTabContent(tabs);
        tabNavigation.setTabNavigationItemClickListener(tabClickListener);
    }

    //初始化ViewPager，ViewPager与TabNavi Pading条结合显示效果
    private void initPager(View rootView) {
        // The adapter gets the views built in onCreate, so the controllers must exist before
        // onCreateView runs.
        pagerAdapter = new CommonPagerAdapter(pageViews);
        viewPager = (ViewPager) rootView.findViewById(R.id.rJ);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (isFakedAsSinglePage){
                    // The order matters. The end event uses the old currentPage, and the start
                    // event runs after the update, so each event names the right tab.
                    StaUtils.onPageEnd(getActivity(), getPageName());
                }
                //设置当前Tab
                tabNavigation.setSelected(i);
                //记录当前Tab：最新/最热/VIP
                currentPage = i;
                if (isFakedAsSinglePage){
                    StaUtils.onPageStart(getActivity(), getPageName());
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // The three controllers are not tied to the view lifecycle, so they are released here by
        // hand. Each one unregisters its receivers and stops its handler.
        super.onDestroy();

        //釋放各controller
        if (newController != null){
            newController.onDestroy();
        }
        if (hotController != null){
            hotController.onDestroy();
        }
        if (vipController != null){
            vipController.onDestroy();
        }
        if (viewPager != null){
            // Removing the page listeners stops later page changes from touching the statistics or
            // the tabs.
            viewPager.clearOnPageChangeListeners();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gu:
                //发布内容
                startActivity(new Intent(getActivity(), IssueActivity.class));
                break;
        }
    }

    @Override
    protected boolean processMessageDelegate(int msg, Object... param) {
        switch (msg){
            // Message 1001 is an item tap, with the same layout of params as the support message:
            // item, row, column.
            case 1001: //Item点击
                if (param == null){
                    return true;
                }
                // Any failed cast or missing param is logged, and the message still counts as
                // handled.
                try {
                    ContentUIItem item = (ContentUIItem) param[0];

                    // Only type 0 items are opened. Other content types are ignored here.
                    if (item.type == 0 ){
                        GoodsItem goodsItem = item.goodsItem;
                        int groupPosition = (Integer) param[1];
                        int index = (Integer) param[2];
                        Map<String, String> params = new HashMap<String, String>();
                        // The position is again index + row * 2. For example, row 0, column 1
                        // gives 1.
                        params.put("index", String.valueOf(index + groupPosition*2));
                        params.put("isUgc", String.valueOf(goodsItem.isUgc));
                        params.put("type", String.valueOf(goodsItem.type));
                        params.put("typeId", String.valueOf(goodsItem.typeId));
                        params.put("title", goodsItem.title);
                        StaUtils.trackPageEventWithParams(getPageName(),"itemClick", params);
                        //跳转到详细页面
                        DetailActivity.gotoDetail(getActivity(), goodsItem);
                    }
                } catch (Throwable e){
                    WBLog.logException(e);
                }
                return true;
            // Message 1002 is a tap on the author of an item. It leads to that user's page, found
            // by userName and author.
            case 1002: //点击用户信息
                if (param == null){
                    return true;
                }
                try {
                    ContentUIItem item = (ContentUIItem) param[0];

                    if (item.type == 0 ){
                        GoodsItem goodsItem = item.goodsItem;
                        int groupPosition = (Integer) param[1];
                        int index = (Integer) param[2];
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("index", String.valueOf(index + groupPosition*2));
                        params.put("isUgc", String.valueOf(goodsItem.isUgc));
                        params.put("type", String.valueOf(goodsItem.type));
                        params.put("typeId", String.valueOf(goodsItem.typeId));
                        params.put("title", goodsItem.title);
                        StaUtils.trackPageEventWithParams(getPageName(),"page", params);
                        //跳转到用户页面
                        UserpageActivity.gotoPage(getActivity(), goodsItem.userName, goodsItem.author);
                    }
                }catch (Throwable e){
                    WBLog.logException(e);
                }
                return true;
        }
        // All other messages go to the base fragment.
        return super.processMessageDelegate(msg, param);
    }
}
