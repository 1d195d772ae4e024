/*
 * Shows one category's content as five swipeable pages under a tab bar, each page backed by its
 * own controller built with the category id. gotoPage passes the id and a title label as extras.
 * onCreate closes the page when the label is blank; otherwise it creates the controllers, collects
 * their content views in tab order, and then sets up the title bar and pager. Swiping the pager
 * selects the matching tab, tapping a tab moves the pager, and both update mCurrentIndex.
 * onDestroy releases every controller.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.adapter.CommonPagerAdapter;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.geekugc.CategoryListGeekUgcController;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.infomation.CategoryListInfomationController;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.item.CategoryListItemController;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.teaching.CategoryListTeachingController;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.video.CategoryListVideoController;
import com.dratevik.wildbirds.ui.view.TabNavigationView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表页面
 *
 * @ClassName CategoryListActivity
 */
public class CategoryListActivity extends BaseActivity implements View.OnClickListener {

    ViewPager mViewPager;
    private List<View> mViews;
    private CommonPagerAdapter mPagerAdapter;
    TabNavigationView mTabNavigation;
    /**
     * Index of the visible page, kept equal to the selected tab by both the page listener and the
     * tab click listener. It starts at page 0.
     */
    int mCurrentIndex = 0;

    private CategoryListInfomationController mInfomationController;
    private CategoryListTeachingController mTeachingController;
    private CategoryListGeekUgcController mGeekUgcController;
    private CategoryListItemController mItemController;
    private CategoryListVideoController mVideoController;

    private long mCategoryId;
    private String mLabel;

    /**
     * A blank label blocks the launch, since onCreate would finish at once without one. categoryId
     * is not checked.
     */
    public static void gotoPage(Context context, long categoryId, String label) {
        if (context == null || StringUtil.isBlank(label)) {
            return;
        }

        Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("label", label);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "CategoryList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.S);

        // A missing id reads as 0.
        mCategoryId = getIntent().getLongExtra("category_id", 0);
        mLabel = getIntent().getStringExtra("label");
        if (StringUtil.isBlank(mLabel)) {
            finish();
            return;
        }
        // Each controller gets this activity as its context and parent controller, plus the same
        // category id. All of them must exist before the list below reads their content views.
        mInfomationController = new CategoryListInfomationController(CategoryListActivity.this, mCategoryId);
        mInfomationController.setParentController(CategoryListActivity.this);
        mTeachingController = new CategoryListTeachingController(CategoryListActivity.this, mCategoryId);
        mTeachingController.setParentController(CategoryListActivity.this);
        mGeekUgcController = new CategoryListGeekUgcController(CategoryListActivity.this, mCategoryId);
        mGeekUgcController.setParentController(CategoryListActivity.this);
        mItemController = new CategoryListItemController(CategoryListActivity.this, mCategoryId);
        mItemController.setParentController(CategoryListActivity.this);
        mVideoController = new CategoryListVideoController(CategoryListActivity.this, mCategoryId);
        mVideoController.setParentController(CategoryListActivity.this);

        // Page order must match the titles array in initTitlebar, because tab i and page i share a
        // position: video, information, teaching, personal show, equipment.
        mViews = new ArrayList<View>();
        mViews.add(mVideoController.getContentView());
        mViews.add(mInfomationController.getContentView());
        mViews.add(mTeachingController.getContentView());
        mViews.add(mGeekUgcController.getContentView());
        mViews.add(mItemController.getContentView());

        // The views list is built before initView, which hands it to CommonPagerAdapter.
        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        ((TextView) findViewById(R.id.oH).findViewById(R.id.gy)).setText(mLabel);

        String[] titles = {"视频", "资讯", "教学", "个人秀", "装备"};
        mTabNavigation = (TabNavigationView) findViewById(R.id.oJ).findViewById(R.id.nW);
        // Tab bar width is the screen width minus 72dp. For example, if dpToPx(72) gives 216 on a
        // 1080-pixel screen, the tabs get 864 pixels. The same value is set on the view and on its
        // layout params.
        int maxWidth = UiUtils.getScreenWidth() - UiUtils.dpToPx(72.0F);
        mTabNavigation.setWidth(maxWidth);
        mTabNavigation.setTabTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.bt));
        ViewGroup.LayoutParams params = mTabNavigation.getLayoutParams();
        params.width = maxWidth;
        mTabNavigation.setLayoutParams(params);
        mTabNavigation.setTabContent(titles);
        mTabNavigation.setTabNavigationItemClickListener(mTabNavigationItemClickListener);

        findViewById(R.id.oH).findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.oH).findViewById(R.id.gm).setOnClickListener(this);
    }

    private void initView() {
        mPagerAdapter = new CommonPagerAdapter(mViews);
        mViewPager = (ViewPager) findViewById(R.id.rJ);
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
                // Keeps the tab highlight in step with swipes.
                mCurrentIndex = position;
                mTabNavigation.setSelected(position);
            }
        });
    }

    private TabNavigationView.TabNavigationItemClickListener mTabNavigationItemClickListener = new TabNavigationView.TabNavigationItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Moves the pager. When the position changes, onPageSelected also fires and sets the
            // same tab and index.
            mViewPager.setCurrentItem(position);
            mCurrentIndex = position;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm:
                // A click on the gm view passes code 102 to BaseActivity's processMessage.
                processMessage(102);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks are needed because onCreate finishes early on a blank label, before the
        // pager and controllers are created.
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
        // Each of the five controllers gets onDestroy here, so a controller added in onCreate
        // needs a matching call.
        if (mInfomationController != null) {
            mInfomationController.onDestroy();
        }
        if (mGeekUgcController != null) {
            mGeekUgcController.onDestroy();
        }
        if (mItemController != null) {
            mItemController.onDestroy();
        }
        if (mVideoController != null) {
            mVideoController.onDestroy();
        }
        if (mTeachingController != null) {
            mTeachingController.onDestroy();
        }
    }
}
