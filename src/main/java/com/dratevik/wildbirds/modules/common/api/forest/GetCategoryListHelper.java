/*
 * Fetches the category list together with the featured labels, sending no request parameters, and
 * delivers the result only through the listener, since parseResponse always returns null. A
 * successful reply with blank data reports status 0 without an object; otherwise the data is
 * decoded into one WbMsgCategoryHotLabelDO and passed with status 0. A server failure reports -1
 * with ret, and any exception reports -2 with -1.
 */
package com.dratevik.wildbirds.modules.common.api.forest;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 获取分类及精选标签列表接口
 */
public class GetCategoryListHelper extends WbApiBaseHelper {
    /**
     * API接口名字
     */
    private static final String apiName = "wb_api_get_category_list";
    /**
     * 版本号
     */
    private static final String apiVersion = "1.0.0";


    public GetCategoryListHelper() {
        super(null);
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

        try {
            final WBApiResponse response = new WBApiResponse(data);
            if (!response.isSuccess()) {
                // 失败了
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {

                // Checked before decoding, so the listener gets a success without a payload;
                // listeners must handle both status-0 forms, with and without the third argument.
                if (StringUtil.isBlank(response.data)) {
                    // 成功了, 但没有数据
                    if (null != listener) {
                        listener.onDataReceived(0, response
                                .getRet());
                    }
                } else {
                    Gson gson = new Gson();
                    // Data that is not a JSON object fitting the class throws here, and the
                    // listener gets -2.
                    WbMsgCategoryHotLabelDO wcmdo = gson.fromJson(response.data, WbMsgCategoryHotLabelDO.class);
                    // 成功了
                    if (null != listener) {
                        listener.onDataReceived(0, response
                                .getRet(), wcmdo);
                    }
                }

            }
        } catch (Throwable tr) {
            WBLog.logException(tr);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
        }
        // The decoded object reaches callers only through the listener.
        return null;
    }
}
