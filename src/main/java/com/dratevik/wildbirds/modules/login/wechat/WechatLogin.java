/*
 * Drives sign-in through WeChat in two halves. sendAuthRequest asks the WeChat client for
 * authorization, tagged with WX_LOGIN_STATE, and the code that comes back is handed to
 * requestLogin. requestLogin runs RequestLoginRunnable on the thread service. That runnable trades
 * the code for an access token, uses the token to fetch the WeChat profile, and then sends the
 * profile to the app's own login API through ApiHandler. Failures in the first two steps are
 * announced with a local "action_login" broadcast carrying "login_failed"; the result of the final
 * call is left to WXLoginHelper.
 */
package com.dratevik.wildbirds.modules.login.wechat;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.connector.HttpConnector;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.api.login.wx.WXLoginHelper;
import com.dratevik.wildbirds.modules.common.api.login.wx.WbMsgWXLoginReq;
import com.dratevik.wildbirds.modules.common.share.WBShareConstants;
import com.dratevik.wildbirds.modules.common.share.wechat.WXEntry;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 微信登陆.
 */
public class WechatLogin {

    /**
     * State value sent with every auth request made here.
     */
    public static final String WX_LOGIN_STATE = "yenaio_android_wx_login";

    public boolean sendAuthRequest(Context context) {
        WXEntry wxEntry = WXEntry.getInstance();
        // The app id must be registered before sendAuth; the return value reports whether the auth
        // request was sent.
        wxEntry.register(context, WBShareConstants.getAppId());
        return wxEntry.sendAuth(WX_LOGIN_STATE);
    }

    public void requestLogin(String code) {
        // The fetches below call HttpConnector.request, which returns the response bytes directly,
        // so the work is handed to the thread service rather than run on the caller's thread.
        IThread iThread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
        iThread.sendAsync(new RequestLoginRunnable(code), "requestWechatLogin");
    }

    class RequestLoginRunnable implements Runnable {
        private String code;

        public RequestLoginRunnable(String code) {
            this.code = code;
        }

        @Override
        public void run() {
            // 1. 获取accessToken
            WechatAccessTokenDO accessToken = fetchAccessToken(code);
            // An error reply still parses, with errcode set and no access_token, so this one check
            // covers network, parse and API failures.
            if (accessToken == null || StringUtil.isEmpty(accessToken.access_token)) {
                sendLoginFailed();
                return;
            }
            // 2. 获取微信用户信息
            WechatUserInfoDO wechatUserInfo = fetchUserInfo(accessToken);
            // Only openid is checked; unionid and the other profile fields are sent whatever they
            // hold.
            if (wechatUserInfo == null || StringUtil.isEmpty(wechatUserInfo.openid)) {
                sendLoginFailed();
                return;
            }
            // 3. 使用微信的openId和unionId登录
            WbMsgWXLoginReq loginReq = new WbMsgWXLoginReq();
            loginReq.registrySource = 1;
            loginReq.wxOpenId = wechatUserInfo.openid;
            loginReq.wxUnionId = wechatUserInfo.unionid;
            loginReq.wxNickName = StringUtil.sanitize(wechatUserInfo.nickname);
            loginReq.wxSex = wechatUserInfo.sex;
            loginReq.wxHeadImgUrl = wechatUserInfo.headimgurl;
            loginReq.wxProvince = wechatUserInfo.province;
            loginReq.wxCity = wechatUserInfo.city;
            loginReq.wxCountry = wechatUserInfo.country;
            // The privilege list is sent as JSON array text; Gson turns a null list into the text
            // null.
            loginReq.wxPrivilege = new Gson().toJson(wechatUserInfo.privilege);

            WXLoginHelper wxLoginHelper = new WXLoginHelper(loginReq);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestWXLoginApi", wxLoginHelper);
        }

    }

    /**
     * Listeners on "action_login" get only the failure action, with no reason attached.
     */
    private void sendLoginFailed() {
        Intent intent = new Intent("action_login");
        intent.putExtra("action", "login_failed");
        WBBroadcastManager.sendLocalBroadcast(intent);
    }

    private WechatAccessTokenDO fetchAccessToken(String code) {
        // An empty code skips the network, and the null result is reported by run as a login
        // failure.
        if (StringUtil.isEmpty(code)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.weixin.qq.com/sns/oauth2/access_token?")
                .append("appid=").append(WBShareConstants.getAppId())
                .append("&secret=").append(WBShareConstants.getAppSecret())
                .append("&code=").append(code)
                .append("&grant_type=authorization_code");
        HttpConnector httpConnector = new HttpConnector(WBApplication.getAppContext());
        byte[] accessTokenBytes = httpConnector.request(sb.toString(), (byte[]) null);

        WechatAccessTokenDO accessToken = null;
        // Response bytes are decoded as UTF-8 and parsed; an empty, undecodable or unparsable
        // reply gives null, and exceptions are logged, not thrown.
        if (accessTokenBytes != null && accessTokenBytes.length > 0) {
            try {
                String aStr = new String(accessTokenBytes, "UTF-8");
                if (!StringUtil.isEmpty(aStr)) {
                    accessToken = new Gson().fromJson(aStr, WechatAccessTokenDO.class);
                }
            } catch (Throwable e) {
                WBLog.logException(e);
            }
        }
        return accessToken;
    }

    private WechatUserInfoDO fetchUserInfo(WechatAccessTokenDO accessToken) {
        // The request uses the access_token and openid taken from the token reply.
        if (accessToken == null) {
            return null;
        }

        WechatUserInfoDO wechatUserInfo = null;
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.weixin.qq.com/sns/userinfo?access_token=")
                .append(accessToken.access_token)
                .append("&openid=").append(accessToken.openid);
        HttpConnector connector = new HttpConnector(WBApplication.getAppContext());
        byte[] userInfoBytes = connector.request(sb.toString(), (byte[]) null);
        // Handled the same way as the token reply: any empty or unparsable response yields null.
        if (userInfoBytes != null && userInfoBytes.length > 0) {
            try {
                String str = new String(userInfoBytes, "UTF-8");
                if (!StringUtil.isEmpty(str)) {
                    wechatUserInfo = new Gson().fromJson(str, WechatUserInfoDO.class);
                }
            } catch (Throwable e) {
                WBLog.logException(e);
            }
        }
        return wechatUserInfo;
    }
}
