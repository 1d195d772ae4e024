/*
 * Fetches the current user's invite code and copies it into the locally stored login info. It
 * sends no request body and makes no listener calls. parseResponse returns the parsed
 * WbMsgInviteCodeDO, or null when the server reports failure or anything throws.
 */
package com.dratevik.wildbirds.modules.common.api.user.invitecode;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.WBLog;

public class GetInviteCodeHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_get_invitecode";
    private static final String version = "1.0.0";

    public GetInviteCodeHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return version;
    }

    @Override
    public Object parseResponse(byte data[]) {
        WbMsgInviteCodeDO detailInfo = null;
        try {
            WBApiResponse response = new WBApiResponse(data);

            // 如果访问失败，直接返回
            if (!response.isSuccess()) {
                return null;
            }

            // 解析返回结果
            Gson gson = new Gson();
            detailInfo = gson.fromJson(response.data, WbMsgInviteCodeDO.class);

            // 把邀请码同步到本地保存的登录信息中
            if (detailInfo != null) {
                UserInfoManager userInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getService("user_info");
                WbMsgLoginDO loginInfo = userInfoManager.getLoginInfo();
                // With no saved login there is nothing to update, and the code is returned without
                // being stored.
                if (loginInfo != null) {
                    loginInfo.inviteCode = detailInfo.inviteCode;
                    userInfoManager.saveLoginInfo(loginInfo);
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            // An exception while looking up the service or saving also lands here, so the caller
            // gets null even though parsing succeeded.
            detailInfo = null;
        }
        return detailInfo;
    }
}
