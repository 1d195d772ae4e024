package com.dratevik.wildbirds.ui.svls.impl;

/**
 * SvlsScrollView的监听类.
 */
public interface ISvlsListener {

    /**
     * 当滚动到某个子view处在顶部的时候
     */
    void childAtTop(int position);

    /**
     * 当某个子view不再顶部的时候
     */
    void childNotAtTop(int position);

    /**
     * 当切换到某个tab的时候
     */
    void tabAt(int position);


    /**
     * 切换条目展示的布局
     *
     * @param listModel true 为列表布局
     */
    void switchToListModel(boolean listModel);
}
