package com.dratevik.wildbirds.ui.svls.impl;

/**
 * 需要在 viewpager 中使用的子布局 view，需要 implements 这个类.
 */
public interface ISvlsView {

    /**
     * May return null; callers then skip forwarding scroll events to this page.
     */
    ISvlsInnerScrollListener getInnerScrollListener();
}
