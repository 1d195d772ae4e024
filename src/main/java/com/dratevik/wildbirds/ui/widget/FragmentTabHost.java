/*
 * Extends the support tab host so chosen tab indices run a callback instead of switching tabs. It
 * can also add a view over the tab bar that selects its tab when clicked. The override of
 * setCurrentTab is the one gate, so both tab clicks and floating-view clicks pass through the
 * interceptor check.
 */
package com.dratevik.wildbirds.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A support FragmentTabHost whose tabs can be intercepted (choosing the tab runs a callback and the
 * current tab stays) and can carry a view floating over the tab bar.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public interface ITabInterceptor {
        void onTabIntercepted(int index);
    }

    private final SparseArray<ITabInterceptor> mInterceptors = new SparseArray<ITabInterceptor>();

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTabWithFloatingIndicator(TabSpec tabSpec, Class<?> clss, Bundle args, View floatingView,
            FrameLayout.LayoutParams layoutParams) {
        // Read before addTab, so it equals the new tab's position: with two tabs already present
        // it is 2.
        final int index = getTabWidget().getTabCount();
        addTab(tabSpec, clss, args);
        // The floating view becomes a child of the host itself; the given layout params place it.
        addView(floatingView, layoutParams);
        floatingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setCurrentTab, so an interceptor registered for this
                // index also applies here.
                setCurrentTab(index);
            }
        });
    }

    public void addInterceptTab(int index, ITabInterceptor interceptor) {
        // One interceptor per index; registering again for the same index replaces the earlier
        // one.
        mInterceptors.put(index, interceptor);
    }

    @Override
    public void setCurrentTab(int index) {
        ITabInterceptor interceptor = mInterceptors.get(index);
        if (interceptor != null) {
            interceptor.onTabIntercepted(index);
            return;
        }
        super.setCurrentTab(index);
    }
}
