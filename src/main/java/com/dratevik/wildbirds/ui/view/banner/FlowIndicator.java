package com.dratevik.wildbirds.ui.view.banner;

import android.widget.Adapter;

/**
 * This is the interface that should be implemented if you want your component
 * to interact with a {@link ViewFlow}. It also receives the
 * {@link ViewFlow.ViewSwitchListener} callbacks.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener{

    /**
     * Set the current ViewFlow and its adapter.
     */
    public void setViewFlow(ViewFlow view,Adapter adapter);

    /**
     * Notifies this indicator about the current scrolling position of the
     * <code>ViewFlow</code>.
     */
    public void onScrolled(int l, int t, int oldl, int oldt);
}
