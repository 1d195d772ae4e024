package com.dratevik.android.common;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Caches the services it creates. Ordinary names are held strongly for the proxy's lifetime. Names
 * starting with "temp_" are held only weakly and are recreated after being collected. Names this
 * proxy can't create go to the parent.
 */
public abstract class ServiceProxyBase implements ServiceProxy {

    protected final String tempPrefix = "temp_";

    private HashMap<String, Object> strongCache = new HashMap<String, Object>();
    private HashMap<String, WeakReference> weakCache = new HashMap<String, WeakReference>();

    protected ServiceProxy parent;
    protected Context context;

    /**
     * @param parent proxy asked for services this proxy can't create, may be NULL
     * @param context could be filled or NULL
     */
    public ServiceProxyBase(ServiceProxy parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    /**
     * same as calling #ServiceProxyBase(parent, null)
     */
    public ServiceProxyBase(ServiceProxy parent) {
        this(parent, null);
    }

    public ServiceProxy getParent() {
        return parent;
    }

    /**
     * return true if the key is related to a temporary service. "Temporary" means the proxy wouldn't
     * hold a strong reference to it, and will create a new instance if it was garbage-collected previously.
     */
    protected boolean isTempKey(final String name) {
        return (name != null) && name.startsWith(tempPrefix);
    }

    /**
     * any key whose prefix is "temp_" is considered temporary.
     */
    public Object getService(String name) {
        Object service = null;
        do {

            // An empty or null name creates nothing here, but it still reaches the parent lookup
            // below.
            if (TextUtils.isEmpty(name)) {
                break;
            }

            // A non-temporary service is created once and then served from the strong cache.
            if ( !isTempKey(name)) {
                service = strongCache.get(name);
                if (null != service)
                    break;

                synchronized (strongCache) {
                    service = strongCache.get(name);
                    if (null != service)
                        break;

                    // A null from createService is not cached, so the name is tried again on the
                    // next call and otherwise answered by the parent.
                    service = createService(name);
                    if (null == service)
                        break;

                    strongCache.put(name, service);
                }
                break;
            }

            // Reuse the temporary instance while it is still reachable. Otherwise create a new one
            // and hold it only weakly.
            final WeakReference reference = weakCache.get(name);
            if (null != reference) {
                final Object o = reference.get();
                if (null != o) {
                    service = o;
                    break;
                }
            }

            synchronized (weakCache) {
                final WeakReference current = weakCache.get(name);
                if (null != current) {
                    final Object o = current.get();
                    if (null != o) {
                        service = o;
                        break;
                    }
                }

                service = createService(name);
                if (null == service)
                    break;

                weakCache.put(name, new WeakReference(service));
            }
        } while (false);

        // Any name this proxy could not serve is passed to the parent, including an empty one.
        if (null == service && null != parent) {
            service = parent.getService(name);
        }

        return service;
    }

    abstract protected Object createService(String service);

    /**
     * set context directly.
     */
    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * get context in the priority order as follow -
     * 1. context that was set by setContext(ctx).
     * 2. parent context.
     */
    public Context getContext() {
        // A context set on this proxy hides the parent's context, even when both are set.
        if (null == context && null != parent) {
            return parent.getContext();
        } else {
            return context;
        }
    }
}
