/*
 * Drives a WBWebview inside an activity. It looks up the container, loading view, progress bar and
 * web view in the activity's layout, configures the web settings, and turns messages posted to a
 * SafeHandler into progress-bar, error-view, title and external-link updates. initWithActivity
 * must run before the other methods, because it creates the handler and finds the views they use.
 * The url and urlLoaded fields are shared by loadUrl, the retry listener, the network receiver and
 * reloadIfFailed. A load skipped for lack of network is therefore retried on a tap, on a
 * connected-network broadcast, or when the host calls reloadIfFailed. destroy unregisters the
 * receiver and tears down the handler and web view.
 */
package com.dratevik.wildbirds.modules.common.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class WbWebviewController {

    public static final String TAG = "WbWebviewController";

    Activity activity;

    private WBWebview webView;
    DataLoadingView loadingView;
    ProgressBar progressBar;
    private FrameLayout container;

    String url;
    /**
     * Set true as soon as a load is issued, not when the page finishes. It is set false only when
     * loadUrl finds no network, and the receiver and reloadIfFailed retry only while it is false.
     */
    boolean urlLoaded = false;

    WebviewControllerListener listener;

    /**
     * Callback for the handler that initWithActivity hands to the web view as its filter. Each
     * case toggles between the loading view and the progress bar. Returning false means the
     * Handler's own handleMessage still runs after this callback.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // 开始加载
            case 1011:
                // 设置进度条
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                break;
            // 进度
            case 1018:
                // arg1 is used directly as the progress value, so senders are expected to keep it
                // in the bar's range; completion sets 100.
                int progress = msg.arg1;
                progressBar.setProgress(progress);
                break;
            // 加载完成
            case 1012:
            // Both completion codes fall through to the same handling: the bar is filled to 100
            // and then hidden.
            case 1014:
                loadingView.setVisibility(View.GONE);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                break;
            // 加载错误
            case 1013:
                loadingView.setVisibility(View.VISIBLE);
                // The retry listener reloads the last url stored by loadUrl.
                loadingView.loadError(retryClickListener);
                break;
            // 标题
            case 1015:
                String title = (String) msg.obj;
                // Empty or null titles are dropped, and nothing is delivered until setListener has
                // been called.
                if (!TextUtils.isEmpty(title)) {
                    if (listener != null) {
                        listener.onTitleReceived(title);
                    }
                }
                break;
            // 外链,跳转系统浏览器打开
            case 1016:
                String externalUrl = (String) msg.obj;
                showExternalLinkDialog(externalUrl);
                break;
            // loadUrl posts this code itself when a non-file URL is requested without network; the
            // error view's button opens the system network settings.
            case 1019: {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.networkError(networkSettingsClickListener);
                break;
            }
            }

            return false;
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadUrl(url);
        }
    };

    View.OnClickListener networkSettingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NetWorkUtils.openNetworkSettings();
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it never triggers a reload.
            boolean connected = intent.getBooleanExtra(
                    "key_network_state", false);

            // Reloads only when the last attempt was skipped for lack of network; once a load has
            // been issued, later connectivity changes do nothing.
            if (connected && !urlLoaded) {
                loadUrl(url);
            }
        }
    };

    private SafeHandler handler;

    public void initWithActivity(Activity activity) {
        this.activity = activity;

        // The activity layout must contain these ids with these view types, otherwise the lookups
        // return null or the casts throw.
        container = (FrameLayout) this.activity.findViewById(R.id.webview_container);
        loadingView = (DataLoadingView) this.activity.findViewById(R.id.data_loading_view);
        webView = (WBWebview) this.activity.findViewById(R.id.webview);

        progressBar = (ProgressBar) this.activity.findViewById(R.id.webview_progress_bar);

        WebSettings webSetting = webView.getSettings();

        // 启用JavaScript
        webSetting.setJavaScriptEnabled(true);
        // 使用宽视口
        webSetting.setUseWideViewPort(true);
        // 内容缩放至屏幕宽度
        webSetting.setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);

        handler = new SafeHandler(messageCallback);

        // 设置 filter
        webView.setFilter(handler);

        // 注册广播,监听网络
        WBBroadcastManager.registerLocalReceiver(networkReceiver,
                new IntentFilter("action_network_changed"));
    }

    public void setListener(WebviewControllerListener listener) {
        this.listener = listener;
    }

    public WBWebview getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        this.url = url.trim();

        if (this.url.startsWith("file")) {
            urlLoaded = true;
            webView.loadUrl(this.url);
        } else {
            // 先判断网络
            if (NetWorkUtils.isNetworkAvailable(activity)) {
                // 需要重新初始化
                webView.loadData("<html></html>", "text/html", "UTF-8");
                webView.loadUrl(this.url);
                urlLoaded = true;
            } else {
                urlLoaded = false;
                handler.sendEmptyMessage(1019);
            }

        }

    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Asks the user to confirm before passing the URL to the system with ACTION_VIEW in a new
     * task. Any failure, such as no app being able to handle the URL, is only logged.
     */
    final void showExternalLinkDialog(final String url) {
        CustomDialog.showCustumDialog(activity,
                null,
                "您要打开的网址安全性未知，确定要打开吗？",
                "打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        try {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Throwable ex) {
                            WBLog.logException(ex);
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public void onResume() {

    }

    /**
     * Uses the same retry condition as the network receiver, for the host to call, for example
     * when the page becomes visible again.
     */
    public void reloadIfFailed() {
        if (!urlLoaded) {
            loadUrl(url);
        }
    }

    /**
     * The receiver is unregistered first so no reload can start during teardown. Then the handler
     * is released and nulled, and the web view is detached from its container before its own
     * onDestroy.
     */
    public void destroy() {
        WBBroadcastManager.unregisterLocalReceiver(networkReceiver);

        if (handler != null) {
            handler.release();
            handler = null;
        }

        if (webView != null) {
            container.removeView(webView);
            webView.removeAllViews();
            webView.onDestroy();
        }
    }

    /**
     * Receives non-empty page titles delivered through the handler callback.
     */
    public interface WebviewControllerListener {
        public void onTitleReceived(String title);
    }
}
