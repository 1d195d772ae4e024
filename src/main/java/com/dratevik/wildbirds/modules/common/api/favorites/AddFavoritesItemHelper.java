/*
 * Sends the add-favorite request built from a WbMsgAddFavoritesItemReq under a fixed API name and
 * version, then reports the outcome only through the listener. parseResponse never returns data,
 * and the first listener argument tells the three outcomes apart.
 */
package com.dratevik.wildbirds.modules.common.api.favorites;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 收藏内容-添加收藏。
 */
public class AddFavoritesItemHelper extends WbApiBaseHelper {
    /**
     * API接口名字
     */
    private static final String apiName = "wb_api_add_collection";
    /**
     * 版本号
     */
    private static final String apiVersion = "1.0.0";


    /**
     * 带参构造函数
     *
     * @param data 用户想要实现的业务逻辑所需传入的数据放在data里面.
     */
    public AddFavoritesItemHelper(final WbMsgAddFavoritesItemReq data) {
        super(data);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    /**
     * Status codes given to the listener are 0 when the response reports success and -1 when it
     * reports failure, both with the server's ret value, and -2 with ret -1 when anything in the
     * try block throws.
     */
    @Override
    public Object parseResponse(byte[] data) {
        // Read once so every branch reports to the same listener; with a null listener the outcome
        // is lost apart from the exception log.
        final OnDataReceivedListener listener = getListener();

        try {
            final WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                // 失败了
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                // 成功了
                if (null != listener) {
                    listener.onDataReceived(0, response
                            .getRet());
                }
            }
        } catch (Throwable tr) {
            WBLog.logException(tr);
            if (null != listener) {
                // A listener that throws during its 0 or -1 call also lands here and is then
                // called a second time with -2.
                listener.onDataReceived(-2, -1);
            }
        }
        // Adding has no payload to decode, so callers learn the result only from the listener.
        return null;
    }
}
