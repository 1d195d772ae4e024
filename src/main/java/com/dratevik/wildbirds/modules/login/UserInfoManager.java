/*
 * Keeps the signed-in user's login record, a WbMsgLoginDO, both in memory and as one JSON string
 * in the private "user_info" preferences file. Reads go through getLoginInfo, which fills the
 * in-memory copy lazily from the cached or stored JSON, so every getter returns null when no
 * record exists or it fails to parse. Changes from the setters, clearSessionId and updateUserInfo
 * mutate that record and write it back through saveLoginInfo. Passing null there, or calling
 * logout, drops the memory copy and wipes the preferences file. Token-based auto login can be sent
 * asynchronously or waited on.
 */
package com.dratevik.wildbirds.modules.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.login.AutoLoginHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgAutoLoginReq;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 用户自身信息
 */
public class UserInfoManager {
    /**
     * The whole serialized login record lives under this single key; it is the only key this class
     * writes.
     */
    private static final String JSON_KEY = "do_json";
    /**
     * Cached JSON text of the record; when null or empty, loadSessionJson reads it again from
     * preferences.
     */
    private String sessionJson;
    /**
     * Parsed record; null means not loaded or no user, and getLoginInfo retries the load on every
     * call while it stays null.
     */
    private WbMsgLoginDO loginInfo;
    private SharedPreferences preferences = WBApplication.getAppContext().getSharedPreferences("user_info",
            Context.MODE_PRIVATE);

    public UserInfoManager() {
    }

    /**
     * 保存登陆后的信息到本地.
     */
    public void saveLoginInfo(WbMsgLoginDO info) {
        // A null record is treated as signing out, so clearSessionId with no record ends in a full
        // logout.
        if (info == null) {
            // 清除缓存
            this.logout();
        } else {
            sessionJson = info.toJson();
            // The JSON is built from the caller's object, but the in-memory cache keeps a clone of
            // it rather than the object itself.
            loginInfo = info.clone();
            Editor editor = preferences.edit();
            editor.putString(JSON_KEY, sessionJson);
            // Memory is updated before the preferences write, so reads right after this call
            // already see the new record.
            SharedPreferencesBridge.apply(editor);
        }
    }
    /**
     * 判断用户是否已经登陆.
     */
    public boolean isLoggedIn() {
        // Both a non-empty session id and a parsed record are needed; after clearSessionId this is
        // false even though the token remains for autoLogin.
        return !StringUtil.isEmpty(this.getSessionId()) && this.getLoginInfo() != null;
    }

    /** Same as {@link #isLoggedIn}. */
    public boolean isLogin() { return isLoggedIn(); }

    private String loadSessionJson() {
        // Preferences are only read when the cache is empty, so after logout the next read sees
        // the cleared file and yields null.
        if (StringUtil.isEmpty(sessionJson)) {
            sessionJson = preferences.getString(JSON_KEY, null);
        }
        return sessionJson;
    }

    /**
     * 登出
     */
    public void logout() {
        clearLoginState();
        Editor editor = preferences.edit();
        // clear() removes every key in the user_info file, not just JSON_KEY.
        editor.clear();
        SharedPreferencesBridge.apply(editor);
    }

    private void clearLoginState() {
        sessionJson = null;
        loginInfo = null;
    }

    /**
     * 清除sessionId.
     */
    public void clearSessionId() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            // Only the session id is blanked; token and profile are kept and saved again, so
            // isLoggedIn turns false while autoLogin can still send the token.
            loginInfo.sessionId = null;
        }
        this.saveLoginInfo(loginInfo);
    }

    public WbMsgLoginDO getLoginInfo() {
        if (loginInfo == null) {
            try {
                // Gson returns null for null JSON text, so a missing entry leaves loginInfo null
                // without an exception; a malformed entry is logged and also leaves it null.
                loginInfo = new Gson().fromJson(this.loadSessionJson(), WbMsgLoginDO.class);
            } catch (Throwable e) {
                WBLog.logException(e);
            }
        }
        return loginInfo;
    }

    public String getSessionId() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.sessionId;
        }
        return null;
    }

    public String getToken() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.token;
        }
        return null;
    }

    public String getUserName() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.userName;
        }
        return null;
    }

    /** Same as {@link #getUserName}: the user name is the user's id. */
    public String getUserId() { return getUserName(); }

    public String getPersonSignature() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.personSignature;
        }
        return null;
    }


    public String getNickName() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.nickName;
        }
        return null;
    }

    /**
     * 获取用户的个人头像，为空时使用微信头像
     */
    public String getFacePicUrl() {
        String facePicUrl = null;
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            facePicUrl = loginInfo.facePicUrl;
            // 如果个人头像为空
            if (StringUtil.isEmpty(facePicUrl)) {
                // Example: facePicUrl "" with wxHeadImgUrl set returns the WeChat image URL; if
                // both are empty, the empty wxHeadImgUrl value is returned.
                facePicUrl = loginInfo.wxHeadImgUrl;
            }
        }
        return facePicUrl;
    }
    public String getCoverPicUrl() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.coverPicUrl;
        }
        return null;
    }

    public String getMobile() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.mobile;
        }
        return null;
    }

    public String getAreaCode() {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            return loginInfo.areaCode;
        }
        return null;
    }

    public void setFacePicUrl(String facePicUrl) {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            // Does nothing when no record is loaded; otherwise the change is persisted at once.
            loginInfo.facePicUrl = facePicUrl;
            this.saveLoginInfo(loginInfo);
        }
    }

    public void setCoverPicUrl(String coverPicUrl) {
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            loginInfo.coverPicUrl = coverPicUrl;
            this.saveLoginInfo(loginInfo);
        }
    }

    /**
     * 自动登陆接口.
     */
    public void autoLogin() {
        // No request is sent without a stored token; the reply is handled by AutoLoginHelper, not
        // by this class.
        if (!StringUtil.isEmpty(this.getToken())) {
            WbMsgAutoLoginReq autoLoginReq = new WbMsgAutoLoginReq();
            autoLoginReq.token = this.getToken();
            AutoLoginHelper autoLoginHelper = new AutoLoginHelper(autoLoginReq, false);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestAutoLogin", autoLoginHelper);
        }
    }

    /**
     * 阻塞的自动登陆接口.
     */
    public WbMsgLoginDO requestAutoLoginSync() {
        if (!StringUtil.isEmpty(this.getToken())) {
            WbMsgAutoLoginReq autoLoginReq = new WbMsgAutoLoginReq();
            autoLoginReq.token = this.getToken();
            AutoLoginHelper autoLoginHelper = new AutoLoginHelper(autoLoginReq, false);
            ApiHandler apiHandler = new ApiHandler();
            // The reply is only returned, never saved here; callers must pass it to saveLoginInfo
            // to update the stored record.
            Object object = apiHandler.syncRequest("requestAutoLogin", autoLoginHelper);
            // 结果不是登陆信息时返回null
            if (object == null || !(object instanceof WbMsgLoginDO)) {
                return null;
            }
            return (WbMsgLoginDO) object;
        }
        return null;
    }

    /**
     * 根据最新的用户信息更新本地的用户信息.
     */
    public void updateUserInfo(WbMsgUserItemDO userInfoDO) {
        // 必须是当前账号的信息才能执行后续更新
        if (userInfoDO == null || StringUtil.isEmpty(userInfoDO.userName)
                || !userInfoDO.userName.equals(this.getUserName())) {
            return;
        }

        // Each listed field is overwritten even when the new value is null; unlisted fields such
        // as token, sessionId and mobile keep their values.
        WbMsgLoginDO loginInfo = this.getLoginInfo();
        if (loginInfo != null) {
            loginInfo.nickName= userInfoDO.nickName;
            loginInfo.facePicUrl= userInfoDO.facePicUrl;
            loginInfo.coverPicUrl= userInfoDO.coverPicUrl;
            loginInfo.gender= userInfoDO.gender;
            loginInfo.personSignature= userInfoDO.personSignature;
            loginInfo.badgeMediaUrl= userInfoDO.badgeMediaUrl;
            loginInfo.attentionNumber = userInfoDO.attentionNumber;
            loginInfo.fansNumber = userInfoDO.fansNumber;
            loginInfo.coin = userInfoDO.coin;
            loginInfo.experience = userInfoDO.experience;
            loginInfo.photoWallList = userInfoDO.photoWallList;
            loginInfo.medalRespList = userInfoDO.medalRespList;
            // The level is looked up by name in the record's own level data; if none is found, the
            // four level fields keep their old values.
            WbMsgUserLevelDO userLevelDO = loginInfo.getUserLevel(userInfoDO.levelName);
            if (userLevelDO != null) {
                loginInfo.levelId= userLevelDO.id;
                loginInfo.levelName= userLevelDO.name;
                loginInfo.levelSequence= userLevelDO.sequence;
                loginInfo.levelDescription= userLevelDO.description;
            }
            this.saveLoginInfo(loginInfo);
        }
    }
}
