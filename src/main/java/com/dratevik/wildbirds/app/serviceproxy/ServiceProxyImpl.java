/*
 * Maps each known key to a new service object. Keys starting with the temporary prefix are cached
 * weakly by the base class, and all others are kept as strong singletons. Each recognised key
 * builds a fresh logger, thread service, update manager, flag or info manager, or image loader.
 */
package com.dratevik.wildbirds.app.serviceproxy;

import android.content.Context;
import android.text.TextUtils;

import com.android.picasso.WbPicasso;
import com.android.utils.Logger;
import com.dratevik.wildbirds.core.thread.ThreadService;
import com.dratevik.wildbirds.core.update.UpdateManager;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.UserBusinessInfoManager;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.splash.SplashManager;

/**
 * 系统接口
 * 进程级别存在
 */
public class ServiceProxyImpl extends BaseServiceProxy
{

    /**
     * 构造方法
     * @param appContext 上下文
     */
    public ServiceProxyImpl(Context appContext)
    {
        context = appContext;
    }

    protected boolean isTempKey(String key)
    {
        // Null or empty keys count as persistent; for example "temp_logger" is temporary and
        // "persistent_thread" is not.
        return !TextUtils.isEmpty(key) && key.startsWith(TEMP_PREFIX);
    }

    /**
     * The base class calls this only on a cache miss, so a persistent key is built once. A
     * temporary key is built again after its object has been collected.
     */
    protected Object createService(String key)
    {
        Object object = null;
        // Matching is exact, so a key that equals no constant, including null, yields null.
        if (key != null)
        {
            if (key.equals(ServiceProxy.LOGGER_KEY))
            {
                // 日志
                object = new Logger();
            } else if (key.equals(ServiceProxy.THREAD_KEY))
            {
                // 线程服务
                object = new ThreadService();
            } else if (key.equals(ServiceProxy.UPDATE_KEY))
            {
                // 更新管理器
                object = new UpdateManager();
            } else if (key.equals(ServiceProxy.USER_INFO_KEY))
            {
                // 用户账户信息管理
                object = new UserInfoManager();
            }
            else if (key.equals(ServiceProxy.SUPPORT_FLAG_KEY))
            {
                // 点赞状态管理
                object = new SupportFlagManager();
            }
            else if (key.equals(ServiceProxy.SPLASH_KEY))
            {
                // splash信息管理
                object = new SplashManager();
            }
            else if (key.equals(ServiceProxy.FAVORITE_FLAG_KEY))
            {
                // 收藏状态管理
                object = new FavoritesFlagManager();
            }
            else if (key.equals(ServiceProxy.USER_BUSINESS_INFO_KEY))
            {
                // 用户业务状态管理
                object = new UserBusinessInfoManager();
            }
            else if (key.equals(ServiceProxy.PICASSO_KEY))
            {
                // 图片处理
                object = new WbPicasso().createPicasso();
            }
        }
        return object;
    }

    /**
     * 应用上下文
     */
    private Context context;
}
