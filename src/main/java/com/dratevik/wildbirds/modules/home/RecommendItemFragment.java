/*
 * Hosts the home recommendation list. onCreate builds a controller around a new
 * RecommendItemBusiness named "Page_Home". onCreateView inflates the layout, sets the title,
 * places the controller's content view in a container and loads cached data. onDestroy passes on
 * to the controller. Because the controller is built in onCreate, the same content view is reused
 * each time the fragment's view is recreated.
 */
package com.dratevik.wildbirds.modules.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;

/**
 * 为首页服务
 */
public class RecommendItemFragment extends BaseFragment {

    private RecommendItemController controller;


    @Override
    protected String getPageName() {
        return super.getPageName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFakedAsSinglePage = true;
        controller = new RecommendItemController(getActivity(), new RecommendItemBusiness());
        controller.setParentController(this);
        controller.setPageName("Page_Home");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ct, container, false);
        initTitle(v);
        attachContentView(v);
        // The cache load runs after the content view is attached to the new layout.
        controller.loadCache();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.onDestroy();
        }
    }

    private void initTitle(View view) {
        TextView tv = (TextView) view.findViewById(R.id.gB);
        tv.setText(getString(R.string.ch));
    }

    private void attachContentView(View view) {
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.bF);
        frameLayout.removeAllViews();
        View contentView = controller.getContentView();
        // A View may have only one parent, and addView throws IllegalStateException otherwise.
        // When the view is recreated, the content view still sits in the old container, so it is
        // detached first.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        frameLayout.addView(contentView);
    }

}
