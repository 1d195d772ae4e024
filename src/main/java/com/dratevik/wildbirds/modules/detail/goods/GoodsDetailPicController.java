/*
 * Wires a square, auto-scrolling image carousel. The constructor hides the root, finds the flow
 * view and its circle indicator, binds both to a GoodsDetailPicAdapter, and sizes the flow and its
 * frame to the screen width on each side. showItems reveals the root only for a non-empty list,
 * hands the list to the adapter and jumps to the middle of the adapter's repeated range.
 * setPageName forwards the name to the adapter for click tracking, and onDestroy releases the
 * adapter's list and the flow view.
 */
package com.dratevik.wildbirds.modules.detail.goods;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.ui.view.banner.CircleFlowIndicator;
import com.dratevik.wildbirds.ui.view.banner.ViewFlow;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class GoodsDetailPicController {
    private Activity activity;

    private View rootView;

    private GoodsDetailPicAdapter adapter;
    private ViewFlow viewFlow;

    private String pageName;

    public String getPageName() {
        return this.pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;

        if (adapter != null) {
            adapter.setPageName(this.getPageName());
        }
    }

    public GoodsDetailPicController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // Hidden until showItems receives at least one item, so an empty gallery takes no space.
        this.rootView.setVisibility(View.GONE);

        adapter = new GoodsDetailPicAdapter(this.activity);

        float screenWidth = UiUtils.getScreenWidth();

        CircleFlowIndicator indicator = (CircleFlowIndicator) this.rootView
                .findViewById(R.id.rL);
        viewFlow = (ViewFlow) this.rootView
                .findViewById(R.id.rK);
        viewFlow.setAutoScroll(true);
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(indicator, adapter);
        // Auto scroll is on with a 5000 ms time span; the side buffer starts at 0 because there
        // are no items yet.
        viewFlow.setTimeSpan(5000L);
        viewFlow.setmSideBuffer(0);
        ViewGroup.LayoutParams layoutParams = viewFlow.getLayoutParams();
        // Width and height both take the screen width, making the carousel square, e.g. a
        // 1080-pixel-wide screen gives a 1080 by 1080 view; the frame below gets the same size.
        layoutParams.width = (int) screenWidth;
        layoutParams.height = (int) screenWidth;
        viewFlow.setLayoutParams(layoutParams);

        FrameLayout frameLayout = (FrameLayout) this.rootView.findViewById(R.id.fe);
        layoutParams = frameLayout.getLayoutParams();
        layoutParams.width = (int) screenWidth;
        layoutParams.height = (int) screenWidth;
        frameLayout.setLayoutParams(layoutParams);
    }

    public void onDestroy() {
        adapter.onDestroy();
        viewFlow.destory();
    }

    public void showItems(List<DetailContentItem> detailContentItems) {
        // Null or empty lists leave the carousel as it was, hidden on first use.
        if (detailContentItems == null || detailContentItems.isEmpty()) {
            return;
        }

        this.rootView.setVisibility(View.VISIBLE);

        // The side buffer is sized to the new list before the adapter is refilled.
        viewFlow.setmSideBuffer(detailContentItems.size());
        adapter.setItems(detailContentItems);
        // Starts in the middle of the repeated range: with 4 items the adapter reports 8000
        // positions and selection 4000 maps to index 4000 % 4 = 0, leaving room to swipe both
        // ways. It follows setItems so the count already covers that position.
        viewFlow.setSelection(detailContentItems.size() * 1000);
    }
}
