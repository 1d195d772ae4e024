/*
 * Points the test entry screen at the test case package under this app's own package name.
 */
package com.dratevik.wildbirds.testentry;

import com.dratevik.android.testentry.TestEntryActivity;

public class WBTestEntryActivity extends TestEntryActivity {

    /**
     * 本地包名下
     */
    @Override
    protected String getTestCasePackage() {
        return getPackageName() + ".testentry.testcase";
    }

}
