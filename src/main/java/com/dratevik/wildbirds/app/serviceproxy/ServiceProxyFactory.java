/*
 * Lazily builds one ServiceProxyImpl from the application context on the first getInstance call,
 * and returns that same instance on every later call.
 */
package com.dratevik.wildbirds.app.serviceproxy;

import com.dratevik.wildbirds.WBApplication;

/**
 * ServiceProxy单例工厂类
 */
public class ServiceProxyFactory
{

    /**
     * 私有构造方法
     */
    private ServiceProxyFactory()
    {
        // 空
    }

    /**
     * 获取ServiceProxy实例
     * @return ServiceProxy实例
     */
    public static ServiceProxy getInstance()
    {
        if (instance == null)
        {
            instance = new ServiceProxyImpl(WBApplication.getAppContext());
        }
        return instance;
    }

    private static ServiceProxy instance = null;

}
