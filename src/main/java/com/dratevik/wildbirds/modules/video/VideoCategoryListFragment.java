/*
 * Shows a tab strip over a ViewPager, with one video list page per label taken from the shared
 * label manager. Labels are read when the view is created and, while still missing, read again
 * each time the page is shown. Once they exist, the strip and adapter are told to rebuild. The
 * pager adapter reads the fragment's labels field directly, so it reports no pages until that
 * field holds a list.
 */
package com.dratevik.wildbirds.modules.video;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.modules.video.api.WbMsgSlidingLabelItemDO;
import com.dratevik.wildbirds.ui.view.categorytab.CategoryTabBottomStrip;

import java.util.List;

public class VideoCategoryListFragment extends BaseFragment {
    private CategoryTabBottomStrip tabStrip;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * The manager is looked up by service name once, when the fragment is constructed.
     */
    private VideoLabelManager labelManager = (VideoLabelManager) ServiceProxyFactory.getBaseProxy().getService("video_label_manager");
    private List<WbMsgSlidingLabelItemDO> labels;
    /**
     * Updated by the page-change listener below, so it always holds the last selected index.
     */
    int currentPage = 0;

    @Override
    protected String getPageName() {
        return "Page_Video";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, before any view is created.
        isFakedAsSinglePage = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dR, container, false);
        // Labels may still be null here if no request has finished, so the pager starts empty.
        labels = labelManager.getLabels();
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // The child fragment manager keeps the label pages nested inside this fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        tabStrip = (CategoryTabBottomStrip) view.findViewById(R.id.aE);
        viewPager = (ViewPager) view.findViewById(R.id.rJ);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The strip is linked only after the adapter is set, so it can read page titles from it.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null)
            viewPager.clearOnPageChangeListeners();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Picks up labels that arrived after the view was created.
        if (labels == null)
            labels = labelManager.getLabels();
        if (labels == null) {

            return;
        }
        // Both strip and adapter are refreshed, so tabs and pages stay in step.
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so getPageTitle and getItem are not reached.
            return labels == null ? 0 : labels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels == null ? null : labels.get(position).label;
        }

        @Override
        public Fragment getItem(int index) {
            WbMsgSlidingLabelItemDO label = labels == null ? null : labels.get(index);
            // Each page is built from the label's id; a null list entry yields a null fragment.
            return label == null ? null : VideoListFragment.newInstance(label.id);
        }
    }
}
