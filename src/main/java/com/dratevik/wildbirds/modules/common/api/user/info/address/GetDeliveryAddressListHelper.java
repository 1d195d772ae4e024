/*
 * Fetches the user's delivery address list, and the request carries no message object. A
 * successful reply with blank data gives the listener (0, code) and returns null. Otherwise the
 * data is read as a JSON array and each element is parsed into a WbMsgAddressItemDO, then wrapped
 * in an AddressItem. The list is passed to the listener and returned. A failed reply gives (-1,
 * code), and an exception gives (-2, -1) with a null return.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.google.gson.Gson;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetDeliveryAddressListHelper extends WbApiBaseHelper {
    private static final String apiName = "wb_api_get_delivery_address_list";
    private static final String version = "1.0.0";

    public GetDeliveryAddressListHelper() {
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
        ArrayList<AddressItem> datas = null;
        try {

            response = new WBApiResponse(data);
            if (response.isSuccess()) {
                if(StringUtil.isBlank(response.data)) {
                    if(listener != null) {
                        // Here the listener gets the two-argument form with no list, while the
                        // non-blank case below uses the three-argument form.
                        listener.onDataReceived(0, response.getRet());
                    }
                } else {
                    datas = new ArrayList<AddressItem>();
                    JSONArray jsonArray = new JSONArray(response.data);
                    int size = jsonArray.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < size; ++i) {
                        WbMsgAddressItemDO addressItemDO = gson.fromJson(jsonArray.getString(i), WbMsgAddressItemDO.class);
                        if (addressItemDO != null) {
                            AddressItem item = new AddressItem(addressItemDO);
                            // Only a flag of exactly 1 marks an item checked; for example flags 0,
                            // 1, 0 leave only the second item checked. Both branches assign
                            // checked, so whatever AddressItem sets by default is overwritten.
                            if(item.flag == 1) {
                                item.checked = true;
                            } else {
                                item.checked = false;
                            }
                            datas.add(item);
                        }
                    }
                    if (listener != null) {
                        listener.onDataReceived(0, response.getRet(), datas);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onDataReceived(-1, response.getRet());
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
            if (listener != null) {
                listener.onDataReceived(-2, -1);
            }
            // An exception partway through the array discards the items already built.
            datas = null;
        }
        return datas;
    }
}
