/*
 * Inflates a fixed layout into this LinearLayout, keeps its timeline inner view and loading view,
 * and presents itself to the svls view-pager code as a sub-view whose vertical scrolling goes to
 * the inner view and which has no inner horizontal scroller.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerInnerHorizonScrollView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;
import com.dratevik.wildbirds.ui.view.DataLoadingView;

public class UserpageTimelineView extends LinearLayout implements ISvlsViewPagerSubView{

    public UserpageTimelineInnerView mInnerView;
    public DataLoadingView mDataLoadingView;

    public UserpageTimelineView(Context context) {
        super(context);
        init(context);
    }


    public UserpageTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this as the parent attaches the inflated children directly to this layout, so
        // the two lookups below find them through the returned root.
        View root = inflater.inflate(R.layout.dO, this);
        mInnerView = (UserpageTimelineInnerView) root.findViewById(R.id.rp);
        mDataLoadingView = (DataLoadingView) root.findViewById(R.id.cf);
    }

    @Override
    public ISvlsViewPagerInnerHorizonScrollView getInnerHorizonScrollView() {
        // Null tells the pager that this page holds no inner horizontal scroller.
        return null;
    }

    @Override
    public ISvlsInnerScrollListener getInnerScrollListener() {
        // The inner view serves as the scroll listener, so it compiles only because
        // UserpageTimelineInnerView implements ISvlsInnerScrollListener.
        return mInnerView;
    }
}
