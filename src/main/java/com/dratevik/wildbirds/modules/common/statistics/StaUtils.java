/*
 * Every method here ends in a WBLog.debug line. Init and page start or end log a fixed text. The
 * event methods all funnel into trackPageEventWithParams, which builds a StaData with the event as
 * its action and each param as an extra, then logs the page followed by the record's JSON.
 */
package com.dratevik.wildbirds.modules.common.statistics;

import android.content.Context;

import com.dratevik.wildbirds.app.mvc.StaData;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Map;

/**
 * Analytics calls. No analytics service is connected: each page and event is recorded in the log
 * as a StaData record (action = event, other params = the event params).
 */
public class StaUtils {

    private static final String TAG = "StaUtils";

    private StaUtils() {
    }

    public static void initAnalytics() {
        WBLog.debug(TAG, "initAnalytics");
    }

    public static void onPageStart(Context context, String page) {
        WBLog.debug(TAG, "pageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        WBLog.debug(TAG, "pageEnd " + page);
    }

    public static void trackPageEvent(String page, String event) {
        // With no params, only the action is set on the record.
        trackPageEventWithParams(page, event, null);
    }

    public static void trackPageEventWithParams(String page, String event, Map<String, String> params) {
        StaData data = new StaData();
        data.setAction(event);
        if (params != null) {
            // The entries are copied in the map's own iteration order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                data.addOtherParam(param.getKey(), param.getValue());
            }
        }
        WBLog.debug(TAG, page + " " + data.toJSONData());
    }

    /**
     * The page argument is passed through unchanged, so the output is the same as
     * trackPageEventWithParams.
     */
    public static void trackEventWithParams(String page, String event, Map<String, String> params) {
        trackPageEventWithParams(page, event, params);
    }

    /**
     * ctrlClicked, commitClickEvent and both onEvent overloads forward to the methods above and
     * produce the same log lines.
     */
    public static void ctrlClicked(String page, String event) {
        trackPageEvent(page, event);
    }

    public static void commitClickEvent(String page, String event) {
        trackPageEvent(page, event);
    }

    public static void onEvent(String page, String event) {
        trackPageEvent(page, event);
    }

    public static void onEvent(String page, String event, Map<String, String> params) {
        trackPageEventWithParams(page, event, params);
    }
}
