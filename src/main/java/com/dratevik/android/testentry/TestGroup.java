/*
 * Composite test case: a named list of cases that is itself an ITestCase, so groups and single
 * cases are driven the same way. init inflates the group layout, sets its title, initialises every
 * child and appends each child's view after the title. Every lifecycle and activity-result
 * callback is relayed to the children in list order.
 */
package com.dratevik.android.testentry;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class TestGroup extends ArrayList<ITestCase> implements ITestCase {
    public static final String DEFAULT_NAME = "基本测试用例";
    /**
     * The name is both the displayed title and the key under which TestCaseBox stores the group;
     * groups built without one use DEFAULT_NAME.
     */
    private String name = DEFAULT_NAME;
    private View body;
    private ViewGroup container;

    public TestGroup() {
    }

    public TestGroup(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean add(ITestCase testCase) {
        // Null cases are rejected with false, so the list never holds null and the loops below
        // need no null check.
        return testCase != null && super.add(testCase);
    }

    @Override
    public void init(Context context) {
        body = LayoutInflater.from(context).inflate(R.layout.groupLayout, null);
        container = (ViewGroup) body.findViewById(R.id.groupContainer);
        // The title is looked up inside the group container, so the layout must nest groupTitle
        // within groupContainer.
        TextView titleView = (TextView) container.findViewById(R.id.groupTitle);
        // A null or empty name leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }
        View view;
        for (ITestCase itc : this) {
            itc.init(context);
            view = itc.getCaseView();
            // Children whose view is null are initialised but not shown.
            if (view != null)
                container.addView(view);
        }
    }

    @Override
    public View getCaseView() {
        // Null until init has inflated the group layout.
        return body;
    }


    @Override
    public void onStart() {
        for (ITestCase itc : this) {
            itc.onStart();
        }
    }

    @Override
    public void onResume() {
        for (ITestCase itc : this) {
            itc.onResume();
        }
    }

    @Override
    public void onPause() {
        for (ITestCase itc : this) {
            itc.onPause();
        }
    }

    @Override
    public void onStop() {
        for (ITestCase itc : this) {
            itc.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (ITestCase itc : this) {
            itc.onDestroy();
        }
    }

    @Override
    public void onActivityResultDelegate(int requestCode, int resultCode, Intent data) {
        for (ITestCase itc : this) {
            itc.onActivityResultDelegate(requestCode, resultCode, data);
        }
    }
}
