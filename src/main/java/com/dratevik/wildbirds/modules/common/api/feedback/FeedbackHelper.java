/*
 * Submits a help-feedback message, stamping the request with device model, system version, app
 * version, API level and carrier name before it is sent. A successful reply's data is decoded into
 * a WbMsgAwardDO that is both passed to the listener with status 0 and returned. A server failure
 * reports -1 with ret and an exception reports -2 with -1; both return null.
 */
package com.dratevik.wildbirds.modules.common.api.feedback;

import android.os.Build;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.utils.DeviceUtils;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 帮助反馈接口
 */
public class FeedbackHelper extends WbApiBaseHelper {

    private static final String apiName = "wb_api_feedback";

    private static final String apiVersion = "1.5.0";

    /**
     * 带参构造函数
     *
     * @param data
     */
    public FeedbackHelper(WbMsgFeedbckReq data) {
        // data must be non-null because the lines below write into it, replacing any type,
        // appVersion, osVersion or operatorNetwork the caller set. type joins model and system
        // version with an underscore, e.g. model "M1" and version "10" give "M1_10"; osVersion is
        // the numeric API level as text, e.g. 29 becomes "29".
        super(data);

        //设备类型
        data.type = DeviceUtils.getDeviceModel() + "_" + DeviceUtils.getSystemVersion();
        //APP版本号
        data.appVersion = Utils.getVersionName();
        //操作系统版本
        data.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        //手机运营商网络
        data.operatorNetwork = NetWorkUtils.getOperatorName();

    }


    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    @Override
    public Object parseResponse(byte[] data) {
        final OnDataReceivedListener listener = getListener();
        WbMsgAwardDO wmado = null;
        try {
            WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                Gson gson = new Gson();
                // Gson maps the data string onto the award object; a string that does not decode
                // throws into the catch, so the listener gets -2 instead of 0.
                wmado = gson.fromJson(response.data, WbMsgAwardDO.class);
                if (null != listener) {
                    listener.onDataReceived(0, response
                            .getRet(), wmado);
                }
            }
        } catch (Throwable tr) {
            WBLog.logException(tr);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            // Cleared so that if the listener throws after the award was decoded, the caller still
            // gets null, matching the -2 report.
            wmado = null;
        }
        return wmado;
    }


}
