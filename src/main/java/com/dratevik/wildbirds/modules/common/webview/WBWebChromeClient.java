/*
 * Relays page events from WebView to the app. Progress and title changes become Messages posted to
 * an optional SafeHandler. prompt() calls tagged "wb_hybrid" go to WBWebJsBridge instead of
 * showing a dialog, and database quota requests are granted without asking. The handler arrives
 * later through setHandler and is cleared by destroy; before it is set and after it is cleared,
 * progress and title events are dropped.
 */
package com.dratevik.wildbirds.modules.common.webview;

import android.content.Context;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * android.webkit.WebChromeClient的扩展类，用于处理网页内容。
 */
public class WBWebChromeClient extends WebChromeClient {

    private static final String TAG = "WBWebChromeClient";

    private Context mContext;
    
    private SafeHandler mHandler;
    
    public WBWebChromeClient(Context ctx) {
        mContext = ctx;
    }
    
    public void setHandler(SafeHandler handler) {
        mHandler = handler;
    }
    
    /**
     * Destroys the handler and drops the reference, so later callbacks find null and post nothing.
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mHandler != null) {
            Message msg = Message.obtain();
            // arg1 carries the percentage exactly as WebView reports it, from 0 to 100.
            msg.arg1 = newProgress;
            msg.what = WbWebviewConstants.MSG_PROGRESS_CHANGED;
            mHandler.sendMessage(msg);
        }
    }
    
    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Null titles are never forwarded; receivers get the title String in msg.obj.
        if (title != null && mHandler != null) {
            Message msg = Message.obtain();
            msg.obj = title;
            msg.what = WbWebviewConstants.MSG_RECEIVED_TITLE;
            mHandler.sendMessage(msg);
        }

        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        WBLog.debug(TAG, "onJsPrompt[url: " + url + "; message: " + message + "; defaultValue: " + defaultValue + "]");

        // A page calls prompt(json, "wb_hybrid") to reach native plugins. confirm("") hands an
        // empty string back to that prompt() call, and returning true suppresses the dialog. Any
        // other prompt returns false, so WebView's default handling applies.
        if ("wb_hybrid".equals(defaultValue)) {
            WBWebJsBridge.getInstance().dispatchJs(mContext, (WBWebview) view, message);
            result.confirm("");
            return true;
        }

        return false;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        WBLog.debug(TAG, "onJsAlert[url: " + url + "; message: " + message + "]");

        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        WBLog.debug(TAG, "onJsConfirm[url: " + url + "; message: " + message + "]");

        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * For example, an estimated size of 5 MB is granted a 10 MB quota; the current quota and
     * totalQuota play no part.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long quota, long estimatedDatabaseSize, long totalQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // 将配额设为预估数据库大小的两倍
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }
}
