/*
 * Shows two swipeable pages, the attention list and the fans list, each built by its own
 * controller. Two title bar tabs follow the current page and can also change it. A tab click calls
 * setLeftSelect or setRightSelect, which restyle the tabs and move the pager. A swipe reaches the
 * same methods through the page listener with the flag set, so the pager is not moved a second
 * time. A local login broadcast refreshes both controllers on success and closes the screen
 * otherwise, and onDestroy releases the receiver, controllers and views.
 */
package com.dratevik.wildbirds.modules.user.fansattention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.fansattention.attention.AttentionController;
import com.dratevik.wildbirds.modules.user.fansattention.fans.FansController;

import java.util.ArrayList;
import java.util.List;

public class FansAttentionActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitlebarLeftTv;
    private TextView mTitlebarRightTv;
    private ViewPager mViewPager;

    private AttentionController mAttentionController;
    private FansController mFansController;

    private FAPagerAdapter mFAPagerAdapter;

    /**
     * Prebuilt page views in pager order: index 0 is attention and index 1 is fans. The pager
     * adapter serves these same instances.
     */
    private List<View> mViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aH);
        mAttentionController = new AttentionController(this);
        mFansController = new FansController(this);
        // The page views must exist before initView sets the adapter, and the title bar views must
        // exist before setLeftSelect styles them.
        mViews = new ArrayList<View>();
        mViews.add(mAttentionController.getContentView());
        mViews.add(mFansController.getContentView());
        initTitlebar();
        initView();
        // Starts on the attention tab. Passing false also moves the pager to item 0.
        setLeftSelect(false);
        // The receiver is registered before a login screen may be launched, so the outcome of that
        // login is caught.
        WBBroadcastManager.registerLocalReceiver(mLoginBroadcastReceiver, new IntentFilter("action_login"));
        if(!((UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info")).isLoggedIn()){
            LoginEntry.startLogin(this);
        }
    }

    private void initTitlebar() {
        mTitlebarLeftTv = (TextView) findViewById(R.id.dU);
        mTitlebarRightTv = (TextView) findViewById(R.id.dV);
        findViewById(R.id.dT).setOnClickListener(this);
        mTitlebarLeftTv.setOnClickListener(this);
        mTitlebarRightTv.setOnClickListener(this);
    }

    private void initView() {
        mFAPagerAdapter = new FAPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.dW);
        mViewPager.setAdapter(mFAPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Passing true restyles the tabs without calling setCurrentItem, since the pager
                // is already on the selected page.
                if (i == 0) {
                    setLeftSelect(true);
                } else {
                    setRightSelect(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * isScrolled is true when the page change came from the pager itself. Tab clicks pass false,
     * which moves the pager to page 0.
     */
    final void setLeftSelect(boolean isScrolled) {
        mTitlebarLeftTv.setTextColor(getResources().getColor(R.color.cK));
        mTitlebarLeftTv.setBackgroundResource(R.drawable.bE);
        mTitlebarRightTv.setTextColor(getResources().getColor(R.color.ah));
        mTitlebarRightTv.setBackgroundResource(R.drawable.bH);
        if (!isScrolled) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Does for the fans tab what setLeftSelect does for attention: it swaps the colors and
     * backgrounds, and for a tab click it moves to page 1.
     */
    final void setRightSelect(boolean isScrolled) {
        mTitlebarLeftTv.setTextColor(getResources().getColor(R.color.ah));
        mTitlebarLeftTv.setBackgroundResource(R.drawable.bF);
        mTitlebarRightTv.setTextColor(getResources().getColor(R.color.cK));
        mTitlebarRightTv.setBackgroundResource(R.drawable.bG);
        if (!isScrolled) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dT:
                processMessage(101);
                break;
            case R.id.dU:
                setLeftSelect(false);
                break;
            case R.id.dV:
                setRightSelect(false);
                break;
        }


    }

    @Override
    protected void onDestroy() {
        // Unregistering the receiver stops login broadcasts from reaching a destroyed screen. The
        // pager listener is cleared after the page views are dropped.
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginBroadcastReceiver);
        mAttentionController.onDestroy();
        mFansController.onDestroy();
        mViews.clear();
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
    }

    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Any action value other than login_success, including a missing one, closes the
            // screen.
            String action = intent.getStringExtra("action");
            boolean isLoggedIn = "login_success".equals(action);
            if (isLoggedIn) {
                refresh();
            } else {
                finish();
            }
        }
    };

    final void refresh() {
        if (mAttentionController != null) {
            mAttentionController.refresh();
        }
        if (mFansController != null) {
            mFansController.refresh();
        }
    }

    /**
     * Serves the prebuilt views in mViews rather than creating pages. Each view is added to the
     * container when instantiated and removed when destroyed, and the view object itself is the
     * page key that isViewFromObject checks.
     */
    class FAPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (mViews != null) ? mViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }
    }
}
