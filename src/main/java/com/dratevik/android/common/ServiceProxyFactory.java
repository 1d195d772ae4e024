/*
 * Static registry that maps names to ServiceProxy instances, with one reserved key for the base
 * proxy. Every method locks on the class, so registration and lookup can run on different threads.
 */
package com.dratevik.android.common;

import android.text.TextUtils;

import java.util.HashMap;

public class ServiceProxyFactory {

    private ServiceProxyFactory() {}

    private static final String BASE_PROXY_KEY = "common_base_proxy";
    private static HashMap<String, ServiceProxy> proxies = new HashMap<String, ServiceProxy>();

    public static synchronized void setBaseProxy(ServiceProxy proxy) {
        proxies.put(BASE_PROXY_KEY, proxy);
    }

    public static synchronized void register(final String name, final ServiceProxy proxy) {
        // A null or empty name is ignored without any error.
        if (!TextUtils.isEmpty(name)) {
            proxies.put(name, proxy);
        }
    }

    public static synchronized ServiceProxy getBaseProxy() {
        return proxies.get(BASE_PROXY_KEY);
    }

    /** Same as {@link #getBaseProxy}. */
    public static ServiceProxy getInstance() { return getBaseProxy(); }

    public static synchronized ServiceProxy getProxy(String name) {
        ServiceProxy proxy = proxies.get(name);
        // An unknown name falls back to the base proxy, which is null if setBaseProxy was never
        // called.
        if (null == proxy) {
            proxy = getBaseProxy();
        }

        return proxy;
    }

}
