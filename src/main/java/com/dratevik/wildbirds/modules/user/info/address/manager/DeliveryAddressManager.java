package com.dratevik.wildbirds.modules.user.info.address.manager;

import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.AddressItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.info.address.GetDeliveryAddressListHelper;

import java.util.Iterator;
import java.util.List;

/**
 * 该类主要用于缓存用户的收货地址
 */
public class DeliveryAddressManager {
	
	private OnDataReceivedListener listener = new OnDataReceivedListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onDataReceived(int errorCode, int reason, Object... arg) {
			// errorCode is not checked: any call with at least one argument replaces the list
			// through an unchecked cast, even if that argument is null.
			if(arg == null || arg.length < 1)
				return;
			addressList = (List<AddressItem>) arg[0]; 
		}
	};
	
	public void setAddressList(List<AddressItem> list) {
		addressList = list;
	}
	
	/**
	 * 获取地址列表
	 */
	public List<AddressItem> getAddressList() {
		return addressList;
	}
	
	/**
	 * 获取缺省地址，如果不存在缺省地址，返回null
	 */
	public AddressItem getDefaultAddress() {
		if(addressList == null || addressList.isEmpty())
			return null;
		int len = addressList.size();
		for(int i=0; i<len; i++) {
			AddressItem d = addressList.get(i);
			// The first address with checked set is treated as the default, even if several are
			// checked.
			if(d.checked)
				return d;
		}
		return null;
	}
	
	/**
	 * 移除某个地址
	 */
	public void removeAddress(long id) {
		if(addressList == null || addressList.isEmpty())
			return;
		Iterator<AddressItem> iterator = addressList.iterator();
		while(iterator.hasNext()) {
			// Only the first address with a matching id is removed. Removal happens in place, so
			// the stored list must be modifiable and is also changed for whoever passed it in.
			if(iterator.next().id == id){
				iterator.remove();
				return;
			}
		}
	}
	
	/**
	 * 向服务器请求用户的收货地址列表
	 */
	public void requestAddressList() {
		GetDeliveryAddressListHelper mGetDeliveryAddressListHelper = new GetDeliveryAddressListHelper();
		mGetDeliveryAddressListHelper.setOnDataReceivedListener(listener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetDeliveryAddressListHelper", mGetDeliveryAddressListHelper);
	}
	
	/**
	 * Null until setAddressList is called or a response arrives.
	 */
	List<AddressItem> addressList;
}
