/*
 * Parses the response of the quick-entry list request, reports the outcome to the listener kept by
 * the base helper, and returns the parsed list. A successful response reports accept 0 with a
 * list, which is empty when the data is blank and otherwise holds at most four non-null items. An
 * unsuccessful response reports accept -1 with the response code and no list. Any throw is logged,
 * reported as accept -2 with status -1, and makes the method return null.
 */
package com.dratevik.wildbirds.modules.home.quickentry.api;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetQuickEntryListHelper extends WbApiBaseHelper {
    private final static String API_VERSION = "1.0.0";

    private static final String API_NAME = "wb_api_get_quickentry_list";

	public GetQuickEntryListHelper() {
		super(null);
	}

	@Override
	protected String getApiVersion() {
		return API_VERSION;
	}

	@Override
	protected String getApiName() {
		return API_NAME;
	}

	@Override
	public Object parseResponse(byte[] bytes) {
		OnDataReceivedListener dataReceivedListener = getListener();
		ArrayList<WbMsgQuickEntryItemDO> items = null;
		try {
			WBApiResponse response = new WBApiResponse(bytes);
			if(response.isSuccess()) {
				items = new ArrayList<WbMsgQuickEntryItemDO>();
				// Blank data still counts as success; the listener gets an empty list, which the
				// controller treats as a reason to hide the strip.
				if(StringUtil.isBlank(response.data)) {
					if(dataReceivedListener != null) {
						dataReceivedListener.onDataReceived(0, response.getRet(), items);
					}
				} else {
					JSONArray itemJsons = new JSONArray(response.data);
					int count = itemJsons.length();
					Gson gson = new Gson();
					// The loop stops once four items are kept. Items that Gson parses to null are
					// skipped and do not count, so six elements with a null second one keep
					// elements one, three, four and five.
					for(int i=0;i<count && items.size() < 4;i++) {
						// Each array element is read back as a JSON string and mapped by Gson onto
						// the item's fields by field name.
						WbMsgQuickEntryItemDO item = gson.fromJson(itemJsons.getString(i), WbMsgQuickEntryItemDO.class);
						if(item != null) {
							items.add(item);
						}
					}

					if(dataReceivedListener != null) {
						dataReceivedListener.onDataReceived(0, response.getRet(), items);
					}
				}
			} else {
				if(dataReceivedListener != null) {
					dataReceivedListener.onDataReceived(-1, response.getRet());
				}
			}
		} catch (Throwable e) {
			WBLog.logException(e);
			if(dataReceivedListener != null) {
				dataReceivedListener.onDataReceived(-2, -1);
			}
			items = null;
		}

		return items;
	}
}
