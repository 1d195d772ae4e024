/*
 * A view-pager page made of an inner list and a data-loading view, inflated from layout dL into
 * this LinearLayout and exposed as public fields for callers to fill. For the pager's scroll
 * coordination, the page reports the inner list as its scroll listener and reports no horizontal
 * scroller.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.ui.svls.SvlsInnerListView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsInnerScrollListener;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerInnerHorizonScrollView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.UiUtils;

public class UserpageListView extends LinearLayout
        implements ISvlsViewPagerSubView {
    public SvlsInnerListView mInnerListView;
    public DataLoadingView mDataLoadingView;

    public UserpageListView(Context context) {
        super(context);
        init(context);
    }

    public UserpageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dL, this);
        mInnerListView = (SvlsInnerListView)root.findViewById(R.id.nP);
        UiUtils.disableOverScrollOnMeizu(mInnerListView);
        mDataLoadingView = (DataLoadingView)root.findViewById(R.id.cf);
    }

    @Override
    public ISvlsInnerScrollListener getInnerScrollListener() {
        // The inner list itself serves as this page's ISvlsInnerScrollListener.
        return mInnerListView;
    }

    @Override
    public ISvlsViewPagerInnerHorizonScrollView getInnerHorizonScrollView() {
        // Null means this page has no inner horizontal scroller.
        return null;
    }
}
