/*
 * Base controller for the user page lists. It builds a UserpageListView and listens to scrolling
 * on its inner list. On each scroll it tells an optional ISvlsListener whether that list sits at
 * its top. getContentView returns null, so the list is reached through getView as an
 * ISvlsViewPagerSubView. onDestroy releases the shared SafeHandler.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseViewController;
import com.dratevik.wildbirds.modules.user.userpage.view.UserpageListView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsListener;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;

/**
 * 用于显示个人页面的各种list
 *
 */
public abstract class BaseUserpageListViewController extends BaseViewController implements AbsListView.OnScrollListener {
    protected UserpageListView mUserpageListView;
    protected ISvlsListener mInnerScrollListener;
    protected SafeHandler mHandler = new SafeHandler();

    public BaseUserpageListViewController(Context context) {
        super(context);
        init();
    }

    private void init() {
        // init runs from the constructor after super, so mContext must already be set by the base
        // class when the view is built.
        mUserpageListView = new UserpageListView(mContext);
        mUserpageListView.mInnerListView.setOnScrollListener(this);
    }

    @Override
    public View getContentView() {
        return null;
    }

    public ISvlsViewPagerSubView getView() {
        return mUserpageListView;
    }

    public void setInnerScrollListener(ISvlsListener listener) {
        this.mInnerScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The scroll offset is measured from the first child; an empty list has no child, so
        // nothing is reported.
        View c = view.getChildAt(0);
        if (c == null) {
            return;
        }
        // The first child's top is zero or negative once scrolled; a top of -30 gives scrollY 30,
        // which counts as not at top.
        int scrollY = -c.getTop();
        // 判断是否在顶部
        if (view.getFirstVisiblePosition() == 0 && scrollY <= 0) {
            if (mInnerScrollListener != null) {
                // Both callbacks always receive 0 here.
                mInnerScrollListener.childAtTop(0);
            }
        } else {
            if (mInnerScrollListener != null) {
                mInnerScrollListener.childNotAtTop(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.release();
        }
    }
}
