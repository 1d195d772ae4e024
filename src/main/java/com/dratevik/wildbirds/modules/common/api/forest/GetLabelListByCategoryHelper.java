/*
 * Fetches all featured labels of one category, sending the categoryId of a
 * WbMsgGetLabelListByCategoryReq. A successful reply's data is read as a JSON array and each
 * element decoded into a WbMsgLabelItemDO. The list is both passed to the listener with status 0
 * and returned. A server failure reports -1 with ret and returns null; any exception reports -2
 * with -1 and returns null.
 */
package com.dratevik.wildbirds.modules.common.api.forest;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 根据分类id查询该分类下所有精选标签接口
 */
public class GetLabelListByCategoryHelper extends WbApiBaseHelper {
    /**
     * API接口名字
     */
    private static final String apiName = "wb_api_get_label_list_category";
    /**
     * 版本号
     */
    private static final String apiVersion = "1.0.0";


    /**
     * 带参构造函数
     *
     * @param data 需要传输的数据
     */
    public GetLabelListByCategoryHelper(final WbMsgGetLabelListByCategoryReq data) {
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

    @Override
    public Object parseResponse(byte[] data) {
        final OnDataReceivedListener listener = getListener();

        try {

            final WBApiResponse response = new WBApiResponse(data);

            ArrayList<WbMsgLabelItemDO> labelList = null;
            if (!response.isSuccess()) {
                // 失败了
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                labelList = new ArrayList<WbMsgLabelItemDO>();
                // Data must parse as a JSON array; otherwise the exception skips the status-0
                // report and the listener gets -2 instead.
                JSONArray array = new JSONArray(response.data);
                int len = array.length();

                Gson gson = new Gson();
                for (int i = 0; i < len; i++) {
                    // For example, an array of two label objects gives a two-element list in
                    // server order, and an empty array still reaches the listener as an empty list
                    // with status 0.
                    labelList.add(gson.fromJson(array.getString(i), WbMsgLabelItemDO.class));
                }
                // 成功了
                if (null != listener) {
                    // The listener and the caller receive the same list instance, so changes made
                    // through one are seen by the other.
                    listener.onDataReceived(0, response
                            .getRet(), labelList);
                }
            }

            return labelList;

        } catch (Throwable tr) {

            WBLog.logException(tr);

            if (null != listener) {
                // If the listener throws during its status-0 call, it is called again here with
                // -2.
                listener.onDataReceived(-2, -1);
            }
            return null;
        }
    }
}
