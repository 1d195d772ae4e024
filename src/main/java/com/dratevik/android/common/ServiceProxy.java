package com.dratevik.android.common;

import android.content.Context;

/**
 * Named service lookup that can fall back to a parent proxy.
 */
public interface ServiceProxy {

    // using as service name
    public static final String LOGGER_SERVICE = "common_logger";

    public Object getService(String service);

    /** Same as {@link #getService}. */
    default Object getProxy(String service) { return getService(service); }

    /** Same as {@link #getService}. */
    default Object findService(String service) { return getService(service); }

    /** Same as {@link #getService}. */
    default Object get(String service) { return getService(service); }

    public void setContext(Context ctx);

    public Context getContext();

    public ServiceProxy getParent();
}
