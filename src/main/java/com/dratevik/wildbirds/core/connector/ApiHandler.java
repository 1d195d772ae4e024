/*
 * Runs HTTP requests described by an IApiHelper through HttpConnector, either on the shared thread
 * service or on the caller's thread. The asynchronous paths check connectivity first: when
 * offline, sendAsync does nothing and sendAsyncWithListener returns null. syncRequest makes no
 * such check. Each call builds a fresh HttpConnector, hands it the helper, and lets the connector
 * take the URL and body from the helper; the url argument goes to the thread service with the
 * task, or into log lines in syncRequest.
 */
package com.dratevik.wildbirds.core.connector;

import android.content.Context;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ApiHandler {
    private static final String TAG = "ApiHandler";

    // 线程服务
    private IThread threadService = (IThread) ServiceProxyFactory
            .getBaseProxy().getProxy("thread");

    /**
     * Application context shared by every connector this handler creates; it is read once, when
     * the handler is constructed.
     */
    Context context = WBApplication.getAppContext();

    /**
     * Fire-and-forget: the result of HttpConnector.execute is discarded, so the helper's
     * parseResponse is the only place the response is seen.
     */
    public void sendAsync(final String url, final IApiHelper helper) {
        if (NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
            Runnable task=new Runnable() {
                @Override
                public void run() {
                    HttpConnector connector=new HttpConnector(context);
                    connector.setApiHelper(helper);
                    connector.execute();
                }
            };
            // The url is handed to the thread service with the task; the request itself uses
            // helper.getUrl().
            threadService.execute(task, url);
        }
    }

    /** Same as {@link #sendAsync}. */
    public void execute(String url, IApiHelper helper) { sendAsync(url, helper); }

    /** Same as {@link #sendAsync}. */
    public void request(String url, IApiHelper helper) { sendAsync(url, helper); }

    /** Same as {@link #sendAsync}. */
    public void send(String url, IApiHelper helper) { sendAsync(url, helper); }

    public interface OnRequestListener {
        void onResponse(WBApiResponse response);
    }

    /**
     * Unlike sendAsync, the raw body is wrapped in a WBApiResponse instead of being passed to
     * helper.parseResponse. The listener, when given, is called on the worker thread before the
     * task returns its value.
     */
    public Future<WBApiResponse> sendAsyncWithListener(final String  url, final IApiHelper helper, final OnRequestListener  listener) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                return null;
            }
        Callable task=new Callable() {
            @Override
            public Object call() throws Exception {
                return executeRequest();
            }

            public WBApiResponse executeRequest() throws Exception {
                HttpConnector connector = new HttpConnector(context);
                connector.setApiHelper(helper);
                // request() yields null for a non-200 answer or any failure, so WBApiResponse may
                // be built from null here.
                byte[] bondResponse = connector.request(helper.getUrl(), helper.getBody());
                WBApiResponse response = new WBApiResponse(bondResponse);
                if (null != listener) {
                    listener.onResponse(response);
                }
                return response;
            }
        };
       return threadService.submit(task, url);
    }

    /**
     * Blocks the calling thread for the whole request, which can take up to the connector's 15 s
     * connect and 120 s read timeouts, and returns whatever helper.parseResponse produced.
     */
    public Object syncRequest(String url, IApiHelper helper) {
        long beginTime = System.currentTimeMillis();
        WBLog.debug(TAG, "syncRequest network: " + url + ": start time: "
                + beginTime);
        HttpConnector connector=new HttpConnector(context);
        connector.setApiHelper(helper);
        Object executeResult = connector.execute();
        long endTime = System.currentTimeMillis();
        WBLog.debug(TAG, "syncRequest network: " + url + ": end time: "
                + endTime);
        WBLog.debug(TAG, "syncRequest network: " + url + ": total time: "
                + (endTime - beginTime));
        return executeResult;
    }
}
