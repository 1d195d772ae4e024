package com.dratevik.wildbirds.ui.svls.impl;

/**
 * 可使用 ViewPager 的子view内部存在能够进行水平滚动的view时，需要实现如下接口才能
 * 使得 ViewPager 在水平滚动该子view优先使用内部的滚动view的功能，否则水平滚动
 * 的时候优先翻页。
 */
public interface ISvlsViewPagerInnerHorizonScrollView {

    /**
     * 子view内是否可向左平移
     */
    boolean canScrollLeft();

    /**
     * 修改scrollx的大小，负数往左边挪，正数往右边挪
     */
    void smoothScrollBy(int x);

    /**
     * 子view内是否可向右平移
     */
    boolean canScrollRight();

    /**
     * 子view在滚动中（不是在拖动，是拖动完成后的自动滚动）
     */
    boolean isScrolling();

    /**
     * 重置滚动（如果 isScrolling 返回 true）
     */
    void resetScroll();

    /**
     * 具体的某个位移
     */
    void setScrollOffset(int x);
}
