/*
 * Queries archive items matching a set of labels, sending the label list, sort flag and paging
 * fields of a WbMsgGetAItemListByLableReq. A successful reply's data is read as a JSON array and
 * each element decoded into a WbMsgItemDO. The resulting list is handed back only as the return
 * value, and the listener is not told of success. Server failure reports -1 with ret and returns
 * null; any exception reports -2 with -1 and returns null.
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
 * 根据标签查询档案信息接口
 */
public class GetAItemListByLabelHelper extends WbApiBaseHelper {
    /**
     * API接口名字
     */
    private static final String apiName = "wb_api_get_aitem_list_by_label";
    /**
     * 版本号
     */
    private static final String apiVersion = "1.0.0";


    /**
     * 带参构造函数
     *
     * @param data 需要传输的数据
     */
    public GetAItemListByLabelHelper(final WbMsgGetAItemListByLableReq data) {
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

            ArrayList<WbMsgItemDO> itemList = null;
            // On failure itemList stays null, so callers must null-check the return value.
            if (!response.isSuccess()) {
                // 失败了
                if (null != listener) {
                    listener.onDataReceived(-1, response
                            .getRet());
                }
            } else {
                // 成功了,解析data内容, 结果通过返回值交出
                itemList = new ArrayList<WbMsgItemDO>();
                // Any string that does not parse as a JSON array, including an empty one, throws,
                // and the whole call falls to the -2 path with no partial list.
                JSONArray array = new JSONArray(response.data);
                int len = array.length();
                Gson gson = new Gson();
                for (int i = 0; i < len; i++) {
                    // Each element is read back as text and decoded on its own, e.g. an array of
                    // three objects yields three WbMsgItemDO in server order, while an empty array
                    // gives an empty, non-null list.
                    itemList.add(gson.fromJson(array.getString(i), WbMsgItemDO.class));
                }
            }

            return itemList;

        } catch (Throwable tr) {

            WBLog.logException(tr);

            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            return null;
        }
    }
}
