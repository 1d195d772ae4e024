/*
 * A WebView subclass that sets up storage, cookies and file access on construction and wires
 * itself to a WBWebviewClient and a WBWebChromeClient. A SafeHandler passed to setFilter is shared
 * by both clients, so page, progress and title events all arrive on it. JavaScript is switched on
 * in onResume and off in onPause. loadUrl and reload mark the view client as started so it reports
 * completion and errors. onDestroy tears down the view and then both clients, and the static
 * clearCookie wipes all cookies for the process.
 */
package com.dratevik.wildbirds.modules.common.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.utils.WBLog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * android.webkit.WebView的扩展类，可以在里面发起自定义webview的请求。
 */
public class WBWebview extends WebView {

    private static final String TAG = "WBWebview";

    private Context mContext;
    
    private WBWebviewClient mWBWebviewClient;
    private WBWebChromeClient mWBWebChromeClient;
    
    /**
     * Every constructor calls this after super. JavaScript stays disabled here and is only turned
     * on by onResume.
     */
    @SuppressWarnings("deprecation")
    private void init(Context ctx) {
        mContext = ctx;
        
        getSettings().setDatabaseEnabled(true);
        try {
            // Database files go in the app-private "database" directory; if this fails the error
            // is logged and WebView keeps its default path.
            String databasePath = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            getSettings().setDatabasePath(databasePath);
        } catch(Throwable t) {
            WBLog.logException(t);
        }
        getSettings().setDomStorageEnabled(true);
        
        mWBWebviewClient = new WBWebviewClient(mContext);
        mWBWebChromeClient = new WBWebChromeClient(mContext);
        
        setWebViewClient(mWBWebviewClient);
        setWebChromeClient(mWBWebChromeClient);
        
        requestFocus();

        android.webkit.CookieManager.getInstance().setAcceptCookie(true);

        getSettings().setAllowFileAccess(true);

    }

    @Override
    public void addJavascriptInterface(Object object, String interfaceName) {
        // Below API 17 no Java object is exposed to pages; the call is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WBLog.error(TAG, "addJavascriptInterface is disabled before API level 17 for security reason.");
        } else {
            super.addJavascriptInterface(object, interfaceName);
        }
    }

    public WBWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WBWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WBWebview(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onResume() {
        // WebView.onResume and onPause exist only from API 11, so older devices just toggle
        // JavaScript.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        }
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        }
        getSettings().setJavaScriptEnabled(false);
    }

    /**
     * 窗口可见时恢复计时器，窗口隐藏(GONE)时暂停计时器
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE changes neither. resumeTimers and pauseTimers act on every WebView in the
        // process, not just this one.
        if (visibility == View.VISIBLE) {
            resumeTimers();
        } else if (visibility == View.GONE) {
            pauseTimers();
        }
    }
    
    @Override
    public void loadUrl(String url) {
        // This must come before the load so the client's onPageFinished and onReceivedError report
        // it. An exception from the load is logged, not rethrown.
        mWBWebviewClient.setStarted(true);
        try {
            super.loadUrl(url);
        } catch (Throwable t) {
            WBLog.logException(t);
        }
    }
    
    public void reload() {
        mWBWebviewClient.setStarted(true);
        super.reload();
    }
    
    private SafeHandler mHandler;
    /**
     * Call this after construction. The same handler goes to both clients, and each destroys it in
     * its own destroy.
     */
    public void setFilter(SafeHandler handler) {
        mHandler = handler;
        

        mWBWebviewClient.setFilter(mHandler);
        mWBWebChromeClient.setHandler(mHandler);

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            //触摸以后请求焦点，防止内容无法滚动
            if (!isFocused()) {
                requestFocus();
            }
            return super.onTouchEvent(event);
        } catch (Throwable t) {
            WBLog.logException(t);
        }
        
        // Reached only when handling threw; false reports the event as not consumed.
        return false;
    }

    // 销毁
    public void onDestroy() {
        // Replaces the page with an empty document and stops loading before the view is destroyed.
        // Afterwards each client destroys the shared handler, so no further events are posted.
        loadData("<html></html>", "text/html", "utf-8");
        stopLoading();
        clearCache(false);
        removeAllViews();
        clearView();
        freeMemory();

        // 销毁对象
        destroy();
        
        if (mWBWebChromeClient != null) {
            mWBWebChromeClient.destroy();
        }
        
        if (mWBWebviewClient != null) {
            mWBWebviewClient.destroy();
        }
        
    }

    /**
     * clearCookie sets this once and nothing resets it, so the handler patch is scheduled at most
     * once per process.
     */
    private static AtomicBoolean sHacked = new AtomicBoolean(false);

    /** 清除WebView相关的Cookie信息 */
    @SuppressWarnings("deprecation")
    public static synchronized void clearCookie() {
        // CookieSyncManager must be created before hackCookieSyncManager reads its singleton; it
        // is given the application context.
        CookieSyncManager.createInstance(WBApplication.getAppContext());
        CookieManager.getInstance().removeAllCookie();

        // 仅一次：延迟给CookieSyncManager的Handler设置回调
        if (!sHacked.get()) {
            sHacked.set(true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        hackCookieSyncManager();
                    } catch (Throwable e) {
                        WBLog.logException(e);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Uses reflection to find the Handler-typed field declared in CookieSyncManager's superclass
     * and reads that Handler from the singleton. If the Handler's mCallback is null, installs a
     * Callback that calls the handler's own handleMessage and returns true. An existing callback
     * is left alone, so repeated calls never stack callbacks. Reflection failures propagate to the
     * caller.
     */
    static void hackCookieSyncManager() throws Throwable {
        for (Field field : CookieSyncManager.class.getSuperclass().getDeclaredFields()) {
            if (field.getType().getName().equals("android.os.Handler")) {
                field.setAccessible(true);
                final Handler handler = (Handler) field.get(CookieSyncManager.getInstance());
                for (Field field1 : Handler.class.getDeclaredFields()) {
                    if (field1.getName().equals("mCallback")) {
                        field1.setAccessible(true);
                        if ((Handler.Callback) field1.get(handler) == null) {
                            field1.set(handler, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    handler.handleMessage(msg);
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
