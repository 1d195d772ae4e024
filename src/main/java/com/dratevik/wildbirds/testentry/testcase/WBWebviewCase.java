/*
 * Opens the in-app web view on a bundled asset page through WBWebviewActivity.gotoPage, so the
 * page is read from the app's assets rather than fetched.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.view.View;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;

/**
 * @Description: WBWebviewActivity测试用例
 *
 */
@UITestCase(title = "第一组测试", enabled = true)
public class WBWebviewCase extends DefaultTestCase {
    @Override
    public void onClick(View v) {
        WBWebviewActivity.gotoPage(context, "file:///android_asset/test.html");
    }

    @Override
    public String getName() {
        return "webview 测试";
    }
}
