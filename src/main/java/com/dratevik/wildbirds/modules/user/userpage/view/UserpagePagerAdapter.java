/*
 * Serves a fixed list of page views to a ViewPager. Each page is added to the container once and
 * never removed, and an int bitmask records which pages have been added.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;

import java.util.List;

public class UserpagePagerAdapter extends PagerAdapter {
    private List<ISvlsViewPagerSubView> views;
    // bit i is set once the page at position i has been added to the container
    private int instantiatedMask;

    public UserpagePagerAdapter() {
        instantiatedMask = 0;
    }

    public void setViews(List<ISvlsViewPagerSubView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Java uses only the low five bits of an int shift distance, so only positions 0 to 31 get
        // distinct bits. Example: once pages 0 and 2 are added, the mask is 5.
        if(((instantiatedMask >> position) & 1) != 1
        ) {
            container.addView((View)views.get(position));
            instantiatedMask += 1 << position;
        }

        return views.get(position);
    }

    /**
     * Empty: pages stay in the container once added, which matches a mask that is never cleared.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Returns the page only after instantiateItem has added it, and null before that.
     */
    public Object getInstantiatedItem(int position) {
        Object obj = null;
        if(((instantiatedMask >> position) & 1) != 1) {
        } else {
            obj = views.get(position);
        }

        return obj;
    }
}
