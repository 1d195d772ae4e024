/*
 * Fetches the exchange item list; the request carries no message object, so the base helper gets
 * null. On a successful reply the data field is read as a JSON array. Gson parses each element
 * into a WbMsgCoinMallItemDO, which is wrapped in a CoinMallItem. The finished list is both passed
 * to the listener with code 0 and returned.
 */
package com.dratevik.wildbirds.modules.common.api.user.exchange;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.CoinMallItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetExchangeListHelper extends WbApiBaseHelper {
	
	private static final String apiName = "wb_api_get_exchange_item_list";
	private static final String version = "1.0.0";
	
	public GetExchangeListHelper() {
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
	public Object parseResponse(byte[] data) {
		OnDataReceivedListener listener = getListener();
		WBApiResponse response;
		ArrayList<CoinMallItem> datas = null;
		try {
			
			response = new WBApiResponse(data);
			if(response.isSuccess()) {
				datas = new ArrayList<CoinMallItem>();
				JSONArray jsonArray = new JSONArray(response.data);
				int size = jsonArray.length();
				Gson gson = new Gson();
				for (int i = 0; i < size; ++i) {
					// Each element is taken back out as a string and parsed again by Gson; any
					// element Gson yields as null is skipped, so the list can be shorter than the
					// array.
					WbMsgCoinMallItemDO coinMallItemDO = gson.fromJson(jsonArray.getString(i), WbMsgCoinMallItemDO.class);
					if(coinMallItemDO != null) {
						CoinMallItem item = new CoinMallItem(coinMallItemDO);
						datas.add(item);
					}
				}
				if(listener != null) {
					listener.onDataReceived(0, response.getRet(), datas);
				}
			} else {
				if(listener != null) {
					listener.onDataReceived(-1, response.getRet());
				}
			}
		}
		catch (Throwable e) {
			// Any exception, even one midway through the array, reports (-1, -1) rather than -2
			// and drops the partly filled list. The return is then null, just as for a failed
			// reply.
			WBLog.logException(e);
			if(listener != null) {
				listener.onDataReceived(-1, -1);
			}
			datas = null;
		}
		return datas;
	}

}
