/*
 * Shows the items under one category label in a ViewPager with one page per sort mode. Each page
 * is an AllItemController built with mode 0, 1 or 2, and a TitleTabNavigationView in the titlebar
 * stays in step with the pager through mCurrentIndex. Category id 389 (isAllCategory) is a special
 * case: it has no mode-0 page, its label is replaced with "*" and it gets no filter. When the
 * child-label flag is set, a filter popup is added, and its result (event 1100) is applied to the
 * controller of the page now shown. gotoPage passes the category id, label and flag as intent
 * extras.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.adapter.CommonPagerAdapter;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.AllItemController;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.filter.AllItemFilterPopWindowController;
import com.dratevik.wildbirds.ui.view.TitleTabNavigationView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签内容页
 */
public class AllItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Without the flag the page gets no filter button and no filter popup.
     */
    public static void gotoPage(Context context, long categoryId, String label) {
        AllItemActivity.gotoPage(context, categoryId, label, false);
    }

    public static void gotoPage(Context context, long categoryId, String label, boolean hasChildLabel) {
        // A null context or an empty label starts nothing; onCreate also finishes at once if the
        // label extra comes in empty.
        if (context == null || StringUtil.isEmpty(label)) {
            return;
        }

        Intent intent = new Intent(context, AllItemActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("label", label);
        intent.putExtra("has_child_label", hasChildLabel);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "Page_TagContent";
    }

    /**
     * Read from the "category_id" extra, which defaults to 0 when missing.
     */
    private long mCategoryId; // 目录Id
    private String mLabel;
    private String mTitle;
    private boolean mHasChildLabel; // 是否有二级标签

    TitleTabNavigationView mTabNavigation;
    private AllItemFilterPopWindowController mFilterController;

    // view
    private List<View> mViews;
    ViewPager mViewPager;
    private CommonPagerAdapter mPagerAdapter;

    // controller
    private AllItemController mAllItemController;
    private AllItemController mNewController;
    private AllItemController mHotController;

    /**
     * The selected page index, set by tab clicks and by onPageSelected; filterData maps it to a
     * controller, and that mapping depends on isAllCategory.
     */
    int mCurrentIndex = 0;


    private TitleTabNavigationView.TabNavigationItemClickListener mTabNavigationItemClickListener = new TitleTabNavigationView.TabNavigationItemClickListener() {
        /**
         * 导航菜单点击事件
         */
        @Override
        public void onItemClick(View view, int position) {
            // Setting the pager item also fires onPageSelected, which sets the same index and tab
            // highlight again.
            mViewPager.setCurrentItem(position);
            mCurrentIndex = position;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_item_activity);

        mCategoryId = getIntent().getLongExtra("category_id", 0);
        mLabel = getIntent().getStringExtra("label");
        mHasChildLabel = getIntent().getBooleanExtra("has_child_label", false);

        // The title keeps the label as passed in, before the all-category case replaces mLabel.
        mTitle = mLabel;

        if (StringUtil.isEmpty(mLabel)) {
            finish();
            return;
        }
        // Example: category 389 with label "Birds" gives the title "Birds", query label "*" and no
        // child labels, so no filter controller is built and only two pages are shown.
        if (isAllCategory()) {
            mHasChildLabel = false;
            mLabel = "*";
        }

        // Modes 0, 1 and 2 go to the All, New and Hot controllers. The mode-0 controller is built
        // even for category 389, where its view is never shown, and onDestroy still releases it.
        mAllItemController = new AllItemController(this, 0, mCategoryId, mLabel);
        mAllItemController.setContentController(this);
        mAllItemController.setPageTag(getPageName());
        mNewController = new AllItemController(this, 1, mCategoryId, mLabel);
        mNewController.setContentController(this);
        mNewController.setPageTag(getPageName());
        mHotController = new AllItemController(this, 2, mCategoryId, mLabel);
        mHotController.setContentController(this);
        mHotController.setPageTag(getPageName());

        // The page order must match the tab order set in initTitlebar, since tab clicks and page
        // changes use the same index.
        mViews = new ArrayList<View>();
        if (!isAllCategory()) {
            mViews.add(mAllItemController.getContentView());
        }
        mViews.add(mNewController.getContentView());
        mViews.add(mHotController.getContentView());

        // showFilter and the titlebar filter button both depend on this controller; without child
        // labels it stays null.
        if (mHasChildLabel) {
            mFilterController = new AllItemFilterPopWindowController(this, mCategoryId);
            mFilterController.setController(this);
        }

        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        TextView mTitleView = (TextView) findViewById(R.id.titlebar).findViewById(R.id.titlebar_title);
        mTitleView.setText(mTitle);

        String[] tabTitles = null;
        // 全部分类的页面没有综合这项导航
        if (isAllCategory()) {
            // The two-tab layout is 140dp wide: both the layout params and the navigation view's
            // own width are set.
            tabTitles = new String[]{"最新", "最热",};
            mTabNavigation = (TitleTabNavigationView) findViewById(R.id.tab_titlebar).findViewById(R.id.tab_navigation);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTabNavigation.getLayoutParams();
            layoutParams.width = UiUtils.dp2px(140.0F);
            mTabNavigation.setLayoutParams(layoutParams);
            mTabNavigation.setWidth(UiUtils.dp2px(140.0F));
            mTabNavigation.setTabContent(tabTitles);
        } else {
            // The three-tab layout keeps its layout params and only sets the view width to 180dp.
            tabTitles = new String[]{"综合", "最新", "最热",};
            mTabNavigation = (TitleTabNavigationView) findViewById(R.id.tab_titlebar).findViewById(R.id.tab_navigation);
            mTabNavigation.setWidth(UiUtils.dp2px(180.0F));
            mTabNavigation.setTabContent(tabTitles);
        }
        mTabNavigation.setTabNavigationItemClickListener(mTabNavigationItemClickListener);

        findViewById(R.id.titlebar).findViewById(R.id.titlebar_left_button).setVisibility(View.VISIBLE);
        findViewById(R.id.titlebar).findViewById(R.id.titlebar_left_button).setOnClickListener(this);

        // The right-hand titlebar text becomes the filter button only with child labels; its click
        // reaches onClick and then showFilter.
        if (mHasChildLabel) {
            TextView filter = (TextView) findViewById(R.id.titlebar).findViewById(R.id.titlebar_right_text);
            filter.setText(R.string.filter_button_text);
            filter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            filter.setVisibility(View.VISIBLE);
            filter.setOnClickListener(this);
        }
    }

    private void initView() {
        mPagerAdapter = new CommonPagerAdapter(mViews);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
                mTabNavigation.setSelected(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter popup is released first, then the three page controllers; each check covers
        // the early finish in onCreate, which leaves these fields null.
        if (mFilterController != null) {
            mFilterController.release();
        }

        if (mAllItemController != null) {
            mAllItemController.onDestroy();
        }
        if (mNewController != null) {
            mNewController.onDestroy();
        }
        if (mHotController != null) {
            mHotController.onDestroy();
        }

        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_button: {
                // The back button sends event 102 through processMessage; this class's delegate
                // leaves that event to the base class.
                processMessage(102);
                break;
            }
            case R.id.titlebar_right_text: {
                showFilter();
                break;
            }
        }

    }

    @Override
    protected boolean processMessageDelegate(int eventId, Object... data) {
        switch (eventId) {
            // 筛选
            case 1100: {
                StaUtils.onEvent(getPageName(), "filter");
                // The payload's first element is taken as the list of selected label strings;
                // there is no null or type check.
                filterData((List<String>) data[0]);
                return true;
            }

            default: {
                return super.processMessageDelegate(eventId, data);
            }
        }
    }

    // 筛选分类
    private void filterData(List<String> list) {
        // Example: with three pages, index 1 updates mNewController; for category 389 index 1
        // updates mHotController, because the mode-0 page is missing.
        if (!isAllCategory()) {
            if (mCurrentIndex == 0) {
                mAllItemController.updateExtraKeys(list);
            } else if (mCurrentIndex == 1) {
                mNewController.updateExtraKeys(list);
            } else if (mCurrentIndex == 2) {
                mHotController.updateExtraKeys(list);
            }
        } else {
            if (mCurrentIndex == 0) {
                mNewController.updateExtraKeys(list);
            } else if (mCurrentIndex == 1) {
                mHotController.updateExtraKeys(list);
            }
        }


    }

    private void showFilter() {
        if (mFilterController != null) {
            // The popup is anchored to the filter_anchor view inside the tab titlebar.
            mFilterController.show(findViewById(R.id.tab_titlebar).findViewById(R.id.filter_anchor));
        }
    }

    private boolean isAllCategory() {
        // Compared by value; this id drives the page count, tab titles, label and filter choices
        // above.
        return mCategoryId == 389;
    }
}
