/*
 * Builds its whole screen in code: a vertical LinearLayout with a CategoryTabBottomStrip on top
 * and a ViewPager below it. Each pager page is a centered TextView showing its title. The adapter
 * is set before setViewPager, so the pager already has its pages when the strip is tied to it.
 */
package com.dratevik.wildbirds.testentry.testcase.categorytab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.ui.view.categorytab.CategoryTabBottomStrip;

/**
 * Demo of CategoryTabBottomStrip: the strip over a ViewPager of plain pages, one tab per page.
 */
public class CategoryTabDemoActivity extends Activity {
    /**
     * The length gives the page count, and each entry serves as both the page title and that
     * page's text.
     */
    private static final String[] TITLES = {"推荐", "水鸟", "猛禽", "鸣禽", "涉禽", "攀禽", "陆禽", "游禽"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        CategoryTabBottomStrip strip = new CategoryTabBottomStrip(this);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // right test.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setGravity(Gravity.CENTER);
                page.setText(TITLES[position]);
                // The page is added to the container before it is returned, and destroyItem
                // removes that same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        strip.setViewPager(pager);
        root.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (44 * getResources().getDisplayMetrics().density)));
        // Height 0 with weight 1 lets the pager take all the height left below the strip.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
