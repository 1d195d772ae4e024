/*
 * Hands out service objects by string key, building each on first request through the subclass's
 * createService and caching it. Keys the subclass marks as temporary are held weakly, so they can
 * be collected and rebuilt later. All other keys are held strongly and reused. Subclasses supply
 * only the key test and the factory.
 */
package com.dratevik.wildbirds.app.serviceproxy;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 *        系统接口：通常为提供基础功能和服务的接口，可全局访问。
 *        参见ServiceProxy接口。
 *        现包括：
 *        Logger：打印
 *        ThreadService：线程处理，异步任务
 *        UpdateManager：更新管理器
 */
public abstract class BaseServiceProxy implements ServiceProxy
{

    /**
     * Strong cache for non-temporary keys; every access is made while holding this map's monitor.
     */
    private HashMap<String, Object> singletonCache = new HashMap<String, Object>();
    /**
     * Weak cache for temporary keys; an entry may hold a reference whose object has already been
     * collected.
     */
    private HashMap<String, WeakReference> weakCache = new HashMap<String, WeakReference>();

    public Object getService(String key)
    {
        Object service = null;

        // A null or empty key returns null before either cache or isTempKey is touched.
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        if (isTempKey(key))
        {// 对弱引用缓存
         // 检查对象是否存在，保证外部复杂任务处理过程中去掉synchronized锁
            WeakReference result = weakCache.get(key);

            if (result != null && result.get() != null)
            {
                service = result.get();
            } else
            {// 创建新对象
                synchronized (weakCache)
                {
                    // Re-reads under the lock, so two threads that both missed create only one
                    // instance between them.
                    result = weakCache.get(key);
                    service = result != null ? result.get() : null;
                    if (service == null)
                    {
                        service = createService(key);
                        weakCache.put(key, new WeakReference(service));
                    }
                }
            }
        } else
        {// 对强引用缓存
            synchronized (singletonCache)
            {
                service = singletonCache.get(key);
            }

            if (service == null)
            {
                synchronized (singletonCache)
                {
                    // Second check under the lock, so only the first of several racing callers
                    // runs createService.
                    service = singletonCache.get(key);
                    if (service == null)
                    {
                        // For a key the factory does not know, null is stored; later reads see
                        // null again, so creation is retried on every call.
                        service = createService(key);
                        singletonCache.put(key, service);
                    }
                }
            }
        }

        return service;
    }

    /**
     *  key的前缀如果是{TEMP_PREFIX}，说明需要对这个对象只做弱引用，具体可参考 {@code getService}
     * @param key 对象的key，前缀如果是{TEMP_PREFIX}，说明需要对这个对象只做弱引用
     */
    protected abstract boolean isTempKey(String key);

    /**
     * 根据key创建一个对象
     * 
     * @param key 对象的key
     */
    protected abstract Object createService(String key);
}
