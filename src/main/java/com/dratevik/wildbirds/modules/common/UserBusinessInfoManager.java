/*
 * Keeps the current user's like and favourite flags in step with the server. A login-success
 * broadcast schedules a delayed refresh on the main thread. The refresh sends a business-info
 * request only while a user is logged in. The response listener clears both flag managers and
 * refills them with one entry per returned item. The constructor registers the broadcast receiver,
 * and release unregisters it and destroys the handler.
 */
package com.dratevik.wildbirds.modules.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.serviceproxy.ServiceProxy;
import com.dratevik.wildbirds.app.serviceproxy.ServiceProxyFactory;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.GetUserBusinessInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserBusinessInfoDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserBusinessInfoReq;
import com.dratevik.wildbirds.modules.login.UserInfoManager;

import java.util.List;

public class UserBusinessInfoManager
{
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action comes from an extra named "action", not from Intent.getAction. The filter
            // only admits "action_login" broadcasts, and only the "login_success" value triggers a
            // refresh.
            String action = intent.getStringExtra("action");
            boolean isUserIn = "login_success".equals(action);
            if(isUserIn){//重新拉取数据
                // Removing before posting coalesces repeated logins: of several broadcasts within
                // 2000 ms, only the last one leads to a request.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 2000);
            }
        }
    };

    Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            requestUserBusinessInfo();
        }
    };

    public UserBusinessInfoManager(){
        // Field initialisers run before this body, so handler and refreshTask already exist when
        // the receiver can first fire.
        WBBroadcastManager.registerReceiver(loginReceiver, new IntentFilter("action_login"));
    }

    private OnDataReceivedListener dataListener = new OnDataReceivedListener()
    {
        @Override
        public void onDataReceived(int statusCode, int subStatusCode, Object... extrasData)
        {
            // Only status 0 with at least one extra is handled; any other outcome leaves the
            // existing flags untouched.
            if (statusCode == 0 && extrasData != null && extrasData.length > 0)
            {
                WbMsgUserBusinessInfoDO resp = (WbMsgUserBusinessInfoDO) extrasData[0];
                if (resp == null)
                {
                    return;
                }

                // The casts rely on these keys mapping to these classes, as ServiceProxyImpl's
                // createService does.
                UserInfoManager userInfo = (UserInfoManager) ServiceProxyFactory.getInstance()
                        .getService(ServiceProxy.USER_INFO_KEY);
                SupportFlagManager supportFlag = (SupportFlagManager) ServiceProxyFactory.getInstance()
                        .getService(ServiceProxy.SUPPORT_FLAG_KEY);
                FavoritesFlagManager favoritesFlag = (FavoritesFlagManager) ServiceProxyFactory.getInstance()
                        .getService(ServiceProxy.FAVORITE_FLAG_KEY);

                // Clearing before refilling makes the flags mirror only the latest response; a
                // null or empty list leaves that flag set empty.
                supportFlag.clear();
                favoritesFlag.clear();

                List<WbMsgUserBusinessInfoDO.Info> supportRespLst = resp.supportRespLst;
                List<WbMsgUserBusinessInfoDO.Info> collectionRespLst = resp.collectionRespLst;

                if (supportRespLst != null && !supportRespLst.isEmpty())
                {
                    for (WbMsgUserBusinessInfoDO.Info info : supportRespLst)
                    {
                        // Each flag is built from the user id, item type and typeId combined with
                        // +, so code that checks a flag must combine them the same way.
                        supportFlag.addFlag(userInfo.getUserId() + info.type + info.typeId);
                    }
                }

                if (collectionRespLst != null && !collectionRespLst.isEmpty())
                {
                    for (WbMsgUserBusinessInfoDO.Info info : collectionRespLst)
                    {
                        favoritesFlag.addFlag(userInfo.getUserId() + info.type + info.typeId);
                    }
                }
            }
        }
    };

    /**
     * 主线程
     */
    SafeHandler handler = new SafeHandler(Looper.getMainLooper());

    /**
     * 请求用户业务信息：点攒，收藏
     */
    public void requestUserBusinessInfo()
    {
        UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getInstance().getService(
                ServiceProxy.USER_INFO_KEY);
        // When no user is logged in, no request is made and the flags keep their current contents.
        if (!userInfoManager.isLogin())
        {
            return;
        }

        WbMsgUserBusinessInfoReq req = new WbMsgUserBusinessInfoReq();
        // This local ApiHandler shadows the SafeHandler field of the same name.
        ApiHandler handler = new ApiHandler();
        GetUserBusinessInfoHelper helper = new GetUserBusinessInfoHelper(req);
        // Results arrive in dataListener, which rebuilds both flag sets.
        helper.setOnDataReceivedListener(dataListener);
        handler.execute("requestUserBusinessInfo", helper);
    }

    public void release(){
        WBBroadcastManager.unregisterReceiver(loginReceiver);
        handler.destroy();
    }
}
