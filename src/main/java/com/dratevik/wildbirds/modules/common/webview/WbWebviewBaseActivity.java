/*
 * Base activity that owns one WbWebviewController and forwards lifecycle events to it:
 * reloadIfFailed on resume, onResume on pause, destroy on destroy.
 */
package com.dratevik.wildbirds.modules.common.webview;

import com.dratevik.wildbirds.app.base.BaseActivity;

/**
 * 所有需要展示WebView的页面基类
 */
public class WbWebviewBaseActivity extends BaseActivity {

    protected WbWebviewController mWebviewController = new WbWebviewController();

    @Override
    protected void onResume() {
        super.onResume();
        mWebviewController.reloadIfFailed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebviewController.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebviewController.destroy();
    }

}
