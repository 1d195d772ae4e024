/*
 * Calls the task list API and turns its reply into a list of WbMsgTaskItemDO objects, reporting
 * the outcome through the listener from the base helper. parseResponse wraps the raw bytes in a
 * WBApiResponse: a failed result is passed on with code -1, a success has its data parsed as a
 * JSON array with each element converted by Gson and is reported with code 0 and the list, and any
 * throwable is logged and reported as -2, -1.
 */
package com.dratevik.wildbirds.modules.common.api.user.task;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetTaskListHelper extends WbApiBaseHelper {

    private static final String taskListApiName = "wb_api_get_task_list";
    private static final String taskListApiVersion = "1.0.0";

    /**
     * Hands the base helper a null request, since this call is built without a caller-supplied
     * request object.
     */
    public GetTaskListHelper() {
        super(null);
    }

    @Override
    protected String getApiName() {
        return taskListApiName;
    }

    @Override
    protected String getApiVersion() {
        return taskListApiVersion;
    }

    @Override
    public Object parseResponse(byte[] response) {
        List<WbMsgTaskItemDO> itemList = null;
        OnDataReceivedListener listener = getListener();

        try {
            WBApiResponse resp = new WBApiResponse(response);
            if (!resp.isSuccess()) {
                if (null != listener) {
                    listener.onDataReceived(-1, resp.getRet());
                }
            } else {
                itemList = new ArrayList<WbMsgTaskItemDO>();

                // Each array element is read back as a string and parsed on its own, so an empty
                // array gives an empty, non-null list.
                JSONArray array = new JSONArray(resp.data);
                int count = array.length();
                Gson gson = new Gson();
                for (int i = 0; i < count; i++) {
                    WbMsgTaskItemDO wmtido = gson.fromJson(array.getString(i),
                            WbMsgTaskItemDO.class);
                    // An element that Gson turns into null, such as a JSON null, is left out of
                    // the list.
                    if (null != wmtido) {
                        itemList.add(wmtido);
                    }
                }

                if (null != listener) {
                    listener.onDataReceived(0, resp.getRet(), itemList);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (null != listener) {
                listener.onDataReceived(-2, -1);
            }
            // Clears any partly built list so callers get null after an error, in step with the -2
            // callback.
            itemList = null;
        }

        return itemList;
    }
}
