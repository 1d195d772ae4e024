/*
 * Calls the upgrade task and award API and parses the reply into a WbMsgUpgradeTaskAwardDO that
 * bundles the awards for the next level with the tasks needed to reach it. A failed response goes
 * to the listener with -1, success with 0 and the object, and any throwable is logged and reported
 * as -2, -1.
 */
package com.dratevik.wildbirds.modules.common.api.user.upgrade;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

public class GetUpgradeTaskAwardListHelper extends WbApiBaseHelper {

    private static final String upgradeTaskAwardListApiName = "wb_api_get_upgrade_taskaward_list";
    private static final String upgradeTaskAwardListApiVersion = "1.0.0";

    public GetUpgradeTaskAwardListHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return upgradeTaskAwardListApiName;
    }

    @Override
    protected String getApiVersion() {
        return upgradeTaskAwardListApiVersion;
    }

    @Override
    public Object parseResponse(byte[] response) {
        WbMsgUpgradeTaskAwardDO taskAwardList = null;
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse resp = new WBApiResponse(response);
            if (!resp.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, resp.getRet());
                }
            } else {
                Gson gson = new Gson();
                // The data is one JSON object whose two list fields Gson fills, not a bare array.
                taskAwardList = gson.fromJson(resp.data,
                        WbMsgUpgradeTaskAwardDO.class);

                if (null != listener) {
                    listener.onDataReceived(0, resp.getRet(), taskAwardList);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            // Makes sure an exception always ends in a null return, whatever was parsed before it.
            taskAwardList = null;
        }
        return taskAwardList;
    }
}
