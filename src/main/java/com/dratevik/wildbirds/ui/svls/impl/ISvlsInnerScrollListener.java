package com.dratevik.wildbirds.ui.svls.impl;

/**
 * 子view滚动监听接口.
 * 当 ISvlsViewPagerSubView 存在内嵌套的竖直滚动布局，而通过 OnTouchListener 给外部统
 * 一处理会导致各种问题的时候，可以通过继承该接口给 SvlsHorizontalScrollView 来处理具
 * 体的touch事件开发。
 */
public interface ISvlsInnerScrollListener {

    /**
     * 当 SnsSmartViewLooperScrollView 滚动时.上滚， y>0; 下滚， y<0
     */
    void scrollY(int y);

    /**
     * 当 SnsSmartViewLooperScrollView 被touch，判断是否可滚动
     */
    boolean isCanScrollUp();


    /**
     * fling操作
     */
    void fling(int velocityY);
}
