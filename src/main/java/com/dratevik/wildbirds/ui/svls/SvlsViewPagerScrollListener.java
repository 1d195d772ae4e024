/*
 * Forwards vertical scroll, fling and can-scroll-up queries from the outer scroll container to the
 * inner scroll listener of whichever page the SvlsViewPager currently shows. Each call looks the
 * page up afresh, so it follows page changes without any registration step.
 */
package com.dratevik.wildbirds.ui.svls;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsView;

/**
 * viewPager滚动监听类
 * 当 ViewPager 存在的时候，父控件如果需要获取一些列表的滚动状态变化，
 * 需要实现该接口并设置给 SnsSmartViewLooperScrollView ，并把其设置给 ViewPager，
 * 以完成对传递给当前可见子控件的实现了这个接口方法的调用。
 */
public class SvlsViewPagerScrollListener implements ISvlsInnerScrollListener {

    private SvlsViewPager pager;

    public SvlsViewPagerScrollListener(SvlsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void scrollY(int y) {
        // Takes the child at the index equal to the current item, so child order must match page
        // order, and every child must implement ISvlsView or the cast fails.
        ISvlsView child = (ISvlsView) pager.getChildAt(pager.getCurrentItem());
        if (child == null) {
            return;
        }
        ISvlsInnerScrollListener scrollListener = child.getInnerScrollListener();
        if (scrollListener == null) {
            return;
        }
        scrollListener.scrollY(y);
    }

    @Override
    public boolean isCanScrollUp() {
        // No page or no inner listener answers false, so the outer view then treats the content as
        // unable to scroll up.
        ISvlsView child = (ISvlsView) pager.getChildAt(pager.getCurrentItem());
        if (child == null) {
            return false;
        }
        ISvlsInnerScrollListener scrollListener = child.getInnerScrollListener();
        if (scrollListener == null) {
            return false;
        }
        return scrollListener.isCanScrollUp();
    }

    @Override
    public void fling(int velocityY) {
        ISvlsView child = (ISvlsView) pager.getChildAt(pager.getCurrentItem());
        if (child == null) {
            return;
        }
        ISvlsInnerScrollListener scrollListener = child.getInnerScrollListener();
        if (scrollListener == null) {
            return;
        }
        scrollListener.fling(velocityY);
    }
}
