/*
 * Turns WebView page-load callbacks into Messages on an optional SafeHandler and decides which
 * links stay inside the WebView. WBWebview sets mStarted before each loadUrl or reload. Finish and
 * error events are only reported while it is set, and the first error clears it, so a failed load
 * reports its error but not its later finish. Page-start and image-load events are reported
 * whenever a handler is present. Form resubmissions are resent without asking.
 */
package com.dratevik.wildbirds.modules.common.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * android.webkit.WebViewClient的扩展类，用于处理网页的内容。
 */
public class WBWebviewClient extends WebViewClient {

    private static final String TAG = "WBWebviewClient";
    private Context mContext;
    private SafeHandler mHandler;
    private boolean mStarted;
    private boolean mDisableJump;

    public WBWebviewClient(Context ctx) {
        mContext = ctx;
    }

    public void setFilter(SafeHandler handler) {
        mHandler = handler;
    }
    
    public void setStarted(boolean started) {
        mStarted = started;
    }
    
    public boolean isStarted() {
        return mStarted;
    }

    /**
     * A one-way switch: once set, every navigation the page triggers is blocked.
     */
    public void setDisableJump() {
        mDisableJump = true;
    }

    public void destroy() {
        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // 此处的默认行为是让用户选择，是否重新发送表单数据。
        // 这里不询问用户，直接重新发送表单数据。
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mStarted && mHandler != null) {
            mHandler.sendEmptyMessage(WbWebviewConstants.MSG_PAGE_FINISHED);
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        
        // Sent once per matching resource, so a page with many images produces many messages.
        if (isImageUrl(url) && mHandler != null) {
            mHandler.sendEmptyMessage(WbWebviewConstants.MSG_RESOURCE_LOADED);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(WbWebviewConstants.MSG_PAGE_STARTED);
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mStarted && mHandler != null) {
            // Cleared before reporting, so a second error or the following onPageFinished for the
            // same load is not reported.
            mStarted = false;
            Message msg = Message.obtain();
            msg.what = WbWebviewConstants.MSG_RECEIVED_ERROR;
            // arg1 carries the error code WebView passed in.
            msg.arg1 = errorCode;
            mHandler.sendMessage(msg);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 禁止跳转时拦截所有链接；
        // http/https由WebView加载，其他协议交给系统处理

        if (mDisableJump) {
            return true;
        }

        if (!TextUtils.isEmpty(url)) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch(Exception e) {
            }

            if (uri == null) {
                return false;
            }

            // A null scheme, as in a relative URL, falls through to the intent path below.
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK is needed because mContext need not be an Activity. For example,
                // tel:123 opens whatever app handles it. If none does, the exception is logged and
                // true still keeps the WebView from loading it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return true;
            } catch (Throwable t) {
                WBLog.logException(t);
                return true;
            }
        }

        return false;
    }
    
    /**
     * Case-sensitive suffix match on the whole URL: a.png matches, but a.PNG and a.png?v=1 do not.
     */
    private boolean isImageUrl(String url) {
        if (!TextUtils.isEmpty(url) && 
                (url.endsWith(".png") 
                        || url.endsWith(".jpg") 
                        || url.endsWith(".jpeg") 
                        || url.endsWith(".webp")
                        || url.endsWith(".gif")
                        )) {
            return true;
        }
        
        return false;
    }
}
