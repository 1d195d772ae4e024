/*
 * Calls the user upgrade API and reports its outcome to the listener. A failed response gives -1
 * and a throwable gives -2, -1. A success with blank data gives 0 and no object, while a success
 * with data is parsed into a WbMsgUserUpgradeDO and passed on with 0.
 */
package com.dratevik.wildbirds.modules.common.api.user.upgrade;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

public class UserUpgradeHelper extends WbApiBaseHelper {

    private static final String userUpgradeApiName = "wb_api_user_upgrade";
    private static final String userUpgradeApiVersion = "1.0.0";

    public UserUpgradeHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return userUpgradeApiName;
    }

    @Override
    protected String getApiVersion() {
        return userUpgradeApiVersion;
    }

    @Override
    public Object parseResponse(byte[] response) {
        WbMsgUserUpgradeDO userUpgrade = null;
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse resp = new WBApiResponse(response);
            if (!resp.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, resp.getRet());
                }
            } else {
                // A successful reply may carry no data. It is reported with only the result code,
                // and the method returns null, so a caller must use the callback code to tell this
                // apart from a failure.
                if (StringUtil.isBlank(resp.data)) {
                    if (null != listener) {
                        listener.onDataReceived(0, resp.getRet());
                    }
                } else {
                    Gson gson = new Gson();
                    userUpgrade = gson.fromJson(resp.data, WbMsgUserUpgradeDO.class);

                    if (null != listener) {
                        listener.onDataReceived(0, resp.getRet(), userUpgrade);
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            // Ensures that after an exception the return value is null.
            userUpgrade = null;
        }

        return userUpgrade;
    }
}
