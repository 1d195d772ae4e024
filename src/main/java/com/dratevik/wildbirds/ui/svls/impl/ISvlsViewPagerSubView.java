package com.dratevik.wildbirds.ui.svls.impl;

/**
 * 如果 SvlsViewPager 子view内部存在一个水平向可滚动的控件，需要实现该接口来协调
 * viewpager的index滑动和内部控件的滑动。
 */
public interface ISvlsViewPagerSubView extends ISvlsView{

    /**
     * 获取水平滚动view
     */
    ISvlsViewPagerInnerHorizonScrollView getInnerHorizonScrollView();
}
