/*
 * A LinearLayout that meets ISvlsInnerScrollListener without any scrolling behavior: scrollY and
 * fling do nothing.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;

public class UserpageTimelineInnerView extends LinearLayout
        implements ISvlsInnerScrollListener {
    public UserpageTimelineInnerView(Context context) {
        super(context);
    }

    public UserpageTimelineInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
    }

    @Override
    public void scrollY(int y) {

    }

    @Override
    public boolean isCanScrollUp() {
        // Always false, whatever the view holds.
        return false;
    }

    @Override
    public void fling(int velocity) {

    }
}
