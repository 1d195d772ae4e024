/*
 * An Intent subclass that lazily creates a StaData, stores it as an extra under
 * IModel.STA_DATA_KEY, and forwards list type, parameter and trace edits to it. Every StaData
 * access is synchronized on the intent, and the copy constructor recovers a StaData already
 * present in the copied extras.
 */
package com.dratevik.wildbirds.app.mvc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class WBIntent extends Intent {

    private StaData staData;

    public WBIntent() {
    }

    public WBIntent(Intent o) {
        super(o);

        // Without extras getExtras returns null and bundle.get throws a NullPointerException;
        // that, or a ClassCastException from a value of another type, is caught and printed,
        // leaving staData null until ensureStaData creates a fresh one.
        Bundle bundle = getExtras();
        try {
            staData = (StaData) bundle.get(IModel.STA_DATA_KEY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public WBIntent(String action) {
        super(action);
    }

    public WBIntent(String action, Uri uri) {
        super(action, uri);
    }

    public WBIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public WBIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
        super(action, uri, packageContext, cls);
    }

    public synchronized void setListType(String listType) {
        ensureStaData();
        staData.setListType(listType);
    }

    public synchronized void setListType(String listType, boolean isTrace) {
        ensureStaData();
        staData.setListType(listType, isTrace);
    }

    public synchronized void addParam(String param) {
        ensureStaData();
        staData.addParam(param);
    }

    public synchronized void setParam(String param, int pos) {
        ensureStaData();
        staData.setParam(param, pos);
    }

    public synchronized void addMiddleParam(String key, String value) {
        ensureStaData();
        staData.addMiddleParam(key, value);
    }

    public synchronized void addOtherParam(String key, String value) {
        ensureStaData();
        staData.addOtherParam(key, value);
    }

    public synchronized void addTraceItem(String traceItem) {
        ensureStaData();
        staData.addTraceItem(traceItem);
    }

    public synchronized StaData getStaData() {
        ensureStaData();
        return staData;
    }

    public synchronized void setStaData(StaData staData) {
        this.staData = staData;
        // A null argument removes the extra, so the next edit through this intent creates a new
        // StaData.
        if (this.staData != null) {
            putExtra(IModel.STA_DATA_KEY, this.staData);
        } else {
            removeExtra(IModel.STA_DATA_KEY);
        }
    }

    private synchronized void ensureStaData() {
        // Creates the StaData and puts it as an extra only once; later calls keep using the same
        // object.
        if (staData == null) {
            staData = new StaData();
            putExtra(IModel.STA_DATA_KEY, staData);
        }
    }
}
