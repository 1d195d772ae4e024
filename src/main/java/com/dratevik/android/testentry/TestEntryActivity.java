/*
 * Host screen that lists every discovered test case and forwards its lifecycle to them. onCreate
 * sets the layout and loads groups from the test package. It initialises each group and stacks its
 * view in the entry container in the box's insertion order. Each later lifecycle callback and
 * onActivityResult is passed to every group after the framework's own handling, and groups pass it
 * on to their cases.
 */
package com.dratevik.android.testentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class TestEntryActivity extends Activity {
    /**
     * Appended to the app's package name, so "com.example.app" is scanned as
     * "com.example.app.test".
     */
    private static final String DEFAULT_TEST_PACKAGE = ".test";
    private LinearLayout container;
    private TestCaseBox box;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        init();
    }

    private void init() {
        // The layout from getContentViewId must contain a LinearLayout with id entryContainer, or
        // adding group views throws.
        container = (LinearLayout) findViewById(R.id.entryContainer);
        box = TestCaseHelper.loadTestCases(this, getTestCasePackage());
        View view;
        for (ITestCase itc : box.values()) {
            itc.init(this);
            view = itc.getCaseView();
            // Entries whose view is null are left off the screen but still receive lifecycle
            // calls.
            if (view != null)
                container.addView(view);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        for (ITestCase itc : box.values()) {
            itc.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ITestCase itc : box.values()) {
            itc.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (ITestCase itc : box.values()) {
            itc.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (ITestCase itc : box.values()) {
            itc.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ITestCase itc : box.values()) {
            itc.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ITestCase itc : box.values()) {
            itc.onActivityResultDelegate(requestCode, resultCode, data);
        }
    }

    /**
     * Subclasses may supply another layout, subject to the container requirement above.
     */
    protected int getContentViewId() {
        return R.layout.entryLayout;
    }

    /**
     * Subclasses override this to scan a different package for annotated test cases.
     */
    protected String getTestCasePackage() {
        return getPackageName() + DEFAULT_TEST_PACKAGE;
    }
}
