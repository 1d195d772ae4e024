/*
 * Shows the content of one label as a swipeable set of list pages with a matching tab bar.
 * gotoPage packs a category id, a label and a child-label flag into the launch intent; onCreate
 * reads them back, builds one list controller per sort tab and hands their views to a ViewPager in
 * tab order. The tab bar and the pager report selection to each other, and both update
 * mCurrentIndex, which filterData later uses to pick the controller that receives filter labels.
 * When isAllCategory holds, the first tab and its page are left out, so page indices shift down by
 * one.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem;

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
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.filter.AllItemFilterPopWindowController;
import com.dratevik.wildbirds.ui.view.TabNavigationView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页
 */
public class AllItemActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Convenience overload that opens the page with the child-label flag off, so no filter button
     * or filter popup is created.
     */
    public static void gotoPage(Context context, long categoryId, String label) {
        gotoPage(context, categoryId, label, false);
    }
     
    /**
     * Does nothing when context is null or the label is blank, so callers need not check first;
     * onCreate also finishes on a blank label, which covers intents built without this method.
     */
    public static void gotoPage(Context context, long categoryId, String label, boolean hasChildLabel) {
        if(context == null || StringUtil.isBlank(label)) {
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
     * Index of the page now on screen. Tab clicks and pager swipes both write it, and filterData
     * reads it to route filter labels. It starts at 0, the first page.
     */
    int mCurrentIndex = 0;
    private List<View> mViews;
    private CommonPagerAdapter mPagerAdapter;
    private AllItemController mAllItemController;
    private AllItemFilterPopWindowController mFilterController;
    private String mTitle;
    private String mLabel;
    private long mCategoryId;
    private boolean mHasChildLabel;
    private AllItemController mNewController;
    private AllItemController mHotController;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.G);
        // Extras use the same keys gotoPage writes; a missing category id reads as 0 and a missing
        // child-label flag as false.
        mCategoryId = getIntent().getLongExtra("category_id", 0L);
        mLabel = getIntent().getStringExtra("label");
        mHasChildLabel = getIntent().getBooleanExtra("has_child_label", false);
        // The title keeps the label exactly as passed, before the all-category branch below may
        // replace mLabel with "*".
        mTitle = mLabel;
        if(StringUtil.isBlank(mLabel)) {
            finish();
        } else {
            // On the all-category page the filter is turned off and the label becomes "*" before
            // any controller is built, so all three controllers receive the substituted value.
            if(isAllCategory()) {
                mHasChildLabel = false;
                mLabel = "*";
            }
            mAllItemController = new AllItemController(this, 0, mCategoryId, mLabel);
            mAllItemController.setContentController(this);
            mAllItemController.setPageTag(getPageName());
            
            mNewController = new AllItemController(this, 1, mCategoryId, mLabel);
            mNewController.setContentController(this);
            mNewController.setPageTag(getPageName());
            
            mHotController = new AllItemController(this, 2, mCategoryId, mLabel);
            mHotController.setContentController(this);
            mHotController.setPageTag(getPageName());
            
            // Page order must match the tab text arrays in initTitlebar. With three tabs the pages
            // are controllers 0, 1 and 2. On the all-category page controller 0's view is left
            // out, so page 0 is mNewController and page 1 is mHotController.
            mViews = new ArrayList<View>();
            if(!isAllCategory()) {
                mViews.add(mAllItemController.getContentView());
            }
            mViews.add(mNewController.getContentView());
            mViews.add(mHotController.getContentView());
            // The filter popup exists only when child labels are enabled; showFilter and onDestroy
            // both null-check it.
            if(mHasChildLabel) {
                mFilterController = new AllItemFilterPopWindowController(this, mCategoryId);
                mFilterController.setController(this);
            }
            // initTitlebar assigns mTabNavigation, which the page-change listener added in
            // initView calls. initView assigns mViewPager, which the tab click listener uses.
            initTitlebar();
            initView();
        }
    }

    private void initTitlebar() {
        ((TextView)this.findViewById(R.id.oH).findViewById(R.id.gy)).setText(mTitle);
        // Two tabs get a 140dp bar, applied to the view and to its FrameLayout params. The
        // three-tab branch below sets only the view width, to 180dp.
        if(isAllCategory()) {
            final String[] content = 
                    new String[]{
                    "最新", 
                    "最热"};
            mTabNavigation = (TabNavigationView)this.findViewById(R.id.oJ).findViewById(R.id.nW);
            mTabNavigation.setWidth(UiUtils.dpToPx(140.0F));
            mTabNavigation.setTabTextSize(0, getResources().getDimensionPixelSize(R.dimen.bt));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mTabNavigation.getLayoutParams();
            params.width = UiUtils.dpToPx(140.0F);
            mTabNavigation.setLayoutParams(params);
            mTabNavigation.setTabContent(content);
        } else {
            final String[] content = 
                    new String[]{
                    "综合", 
                    "最新", 
                    "最热"};
            mTabNavigation = (TabNavigationView)this.findViewById(R.id.oJ).findViewById(R.id.nW);
            mTabNavigation.setWidth(UiUtils.dpToPx(180.0F));
            mTabNavigation.setTabTextSize(0, getResources().getDimensionPixelSize(R.dimen.bt));
            mTabNavigation.setTabContent(content);
        }
        mTabNavigation.setTabNavigationItemClickListener(mTabNavigationItemClickListener);
        this.findViewById(R.id.oH).findViewById(R.id.gm).setVisibility(View.VISIBLE);
        this.findViewById(R.id.oH).findViewById(R.id.gm).setOnClickListener(this);
        // The filter button is shown and wired to onClick only when child labels are enabled, the
        // same condition under which mFilterController is created.
        if(mHasChildLabel) {
            TextView filterBtn = ((TextView)this.findViewById(R.id.oH).findViewById(R.id.gu));
            filterBtn.setText(R.string.aW);
            filterBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
            filterBtn.setVisibility(View.VISIBLE);
            filterBtn.setOnClickListener(this);
        }
    }

    TabNavigationView mTabNavigation;
    /**
     * A tab tap moves the pager first. If the page changes, ViewPager then calls onPageSelected,
     * which sets mCurrentIndex and the tab selection again, so both paths end in the same state.
     */
    private TabNavigationView.TabNavigationItemClickListener mTabNavigationItemClickListener = new TabNavigationView.TabNavigationItemClickListener() {
        /** 选中项切换 */
        @Override
        public void onItemClick(View view, int position) {
            mViewPager.setCurrentItem(position);
            mCurrentIndex = position;
        }
    };

    ViewPager mViewPager;
    private void initView() {
        mPagerAdapter = new CommonPagerAdapter(mViews);
        mViewPager = (ViewPager)this.findViewById(R.id.rJ);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Keeps the tab bar in step with swipes, so filterData sees the page actually on
                // screen.
                mCurrentIndex = index;
                mTabNavigation.setSelected(index);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each part is null-checked because onCreate finishes early on a blank label without
        // building any of them. mAllItemController is destroyed even on the all-category page,
        // where its view was never shown.
        if(mFilterController != null) {
            mFilterController.release();
        }
        if(mAllItemController != null) {
            mAllItemController.onDestroy();
        }
        if(mNewController != null) {
            mNewController.onDestroy();
        }
        if(mHotController != null) {
            mHotController.onDestroy();
        }
        if(mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gm: {
            processMessage(102);
            break;
        }
        case R.id.gu: {
            showFilter();
            break;
        }
        default: {
            break;
        }
        }
    }
    
    @Override
    protected boolean processMessageDelegate(int msg, Object... params) {
        boolean processed = true;
        switch (msg) {
        // Message 1100 carries the selected labels as a List<String> in params[0]. The event is
        // tracked under this page's name, then the labels go to the visible page's controller. Any
        // other message is passed to the base class, and its result is returned.
        case 1100: {
            StaUtils.trackPageEvent(getPageName(), "filter");
            List<String> labelList = (List<String>)params[0];
            filterData(labelList);
            break; 
        }
        default:
            processed = super.processMessageDelegate(msg, params);
        }
        return processed;
    }

    private void filterData(List<String> labelList) {
        // Maps the page index to a controller. Example: on the all-category page with the second
        // tab selected, mCurrentIndex is 1 and mHotController gets the labels; on any other page
        // the same index selects mNewController. An index with no match changes nothing.
        if(!isAllCategory()) {
            if(mCurrentIndex == 0) {
                mAllItemController.updateExtraKeys(labelList);
            } else if(mCurrentIndex == 1) {
                mNewController.updateExtraKeys(labelList);
            } else if(mCurrentIndex == 2) { 
                mHotController.updateExtraKeys(labelList);
            }
        } else {
            if(mCurrentIndex == 0) {
                mNewController.updateExtraKeys(labelList);
            } else if(mCurrentIndex == 1) {
                mHotController.updateExtraKeys(labelList);
            }
        }
    }
    
    private void showFilter() {
        if(mFilterController != null) {
            mFilterController.show(findViewById(R.id.oJ).findViewById(R.id.gr));
        }
    }
    
    private boolean isAllCategory() { // 是否是全部一级标签页
        // onCreate, initTitlebar and filterData all branch on this fixed category id.
        return mCategoryId == 389L;
    }
}
