/*
 * Holds the province, city and district lists used for address selection, filling them from a
 * serialized cache and refreshing them from the server. ensureDataLoaded calls loadFromCache when
 * any list is null or empty. loadFromCache adopts the cached lists only if all three are
 * non-empty, and then sends an async request on every path. The listener replaces all three lists
 * and rewrites the cache once a successful response carries all three. The by-parent lookups
 * expect the children of one parent to sit next to each other in their list.
 */
package com.dratevik.wildbirds.modules.user.info.address.area.manager;

import android.content.Context;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.GetAreaDataHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgGetAreaDataReq;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatAreaDataDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatAreaItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatCityItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatProvinceItemDO;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.ObjByteUtils;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有省市区数据的管理类
 */
public class AreaDataManager {
	
	/**
	 * Applies a response only when errorCode is 0 and all three lists are non-null, so a partial
	 * response leaves the current lists alone. The lists are assigned before the cache write, so
	 * if serializing or writing throws, memory is updated but the cache keeps its old bytes; any
	 * exception here is swallowed.
	 */
	private OnDataReceivedListener listener = new OnDataReceivedListener() {
		@Override
		public void onDataReceived(int errorCode, int reason, Object... arg) {
			if(errorCode == 0) {
				try {
					WbMsgHatAreaDataDO d = (WbMsgHatAreaDataDO)arg[0];
					if(d.hatProvinceRespList != null && d.hatCityRespList != null &&
							d.hatAreaRespList != null) {
						provinceList = d.hatProvinceRespList;
						cityList = d.hatCityRespList;
						areaList = d.hatAreaRespList;
						// The whole response object is cached, so its configKey and configValue
						// are available to loadFromCache on the next run.
						IOUtils.putBytes("area_data", ObjByteUtils.serialize(d));
					}
				}catch(Throwable e){
					
				}
			}
		}
	};
	
	/**
	 * Does nothing when all three lists already hold data, so no refresh request is sent in that
	 * case.
	 */
	public void ensureDataLoaded(){
		if(provinceList == null || provinceList.isEmpty() || 
				cityList == null || cityList.isEmpty() || areaList == null || areaList.isEmpty()) {
			loadFromCache();
		}
	}
	
	private void loadFromCache(){
		try {
			byte[] bytes = IOUtils.getBytes("area_data");
			WbMsgHatAreaDataDO data = (WbMsgHatAreaDataDO) ObjByteUtils.deserialize(bytes);
			// If any one of the three cached lists is missing or empty, the whole cache is ignored
			// and the default request is sent.
			if(data == null || data.hatProvinceRespList == null || data.hatProvinceRespList.isEmpty() ||
					data.hatCityRespList == null || data.hatCityRespList.isEmpty() ||
					data.hatAreaRespList == null || data.hatAreaRespList.isEmpty()){
				requestAreaData(null, null);
			}else{
				provinceList = data.hatProvinceRespList;
				cityList = data.hatCityRespList;
				areaList = data.hatAreaRespList;
				// The cached lists are usable at once, and the stored configKey/configValue pair
				// is sent with the refresh request.
				requestAreaData(data.configKey, data.configValue);
			}
		}catch(Throwable e) {
			// Missing bytes, a failed deserialize or a failed cast all lead to the default
			// request.
			requestAreaData(null, null);
		}
	}
	
	private void requestAreaData(String configKey, String configValue){
		WbMsgGetAreaDataReq request = new WbMsgGetAreaDataReq();
		// If either value is blank, both are replaced by the defaults, so a stored value is never
		// paired with a default one.
		if(StringUtil.isBlank(configKey) || StringUtil.isBlank(configValue)) {
			request.configKey = "areaData";
			request.configValue = "0";
		}else{
			request.configKey = configKey;
			request.configValue = configValue;
		}
		
		GetAreaDataHelper mGetAreaDataHelper = new GetAreaDataHelper(request);
		mGetAreaDataHelper.setOnDataReceivedListener(listener);
		ApiHandler apiHandler = new ApiHandler();
		// The call is asynchronous; the lists change only later, when the listener runs.
		apiHandler.sendAsync("requestGetAreaDataHelper", mGetAreaDataHelper);
	}
	
	/**
	 * 获取所有的省份
	 */
	public List<WbMsgHatProvinceItemDO> getProvinceList(){
		return provinceList;
	}
	
	/**
	 * 获取所有的城市
	 */
	public List<WbMsgHatCityItemDO> getCityList() {
		return cityList;
	}
	
	/**
	 * Returns null when there is no city data or the id is blank, and an empty list when nothing
	 * matches. The scan stops at the first non-match after a match, so with fathers [A, A, B, A]
	 * and id A it returns only the first two cities.
	 */
	public List<WbMsgHatCityItemDO> getCitiesByProvince(String provinceId) {
		if(cityList == null || cityList.isEmpty() || StringUtil.isBlank(provinceId))
			return null;
		List<WbMsgHatCityItemDO> list = new ArrayList<WbMsgHatCityItemDO>();
		int count = 0;
		int len = cityList.size();
		for(int i=0; i< len; i++) {
			WbMsgHatCityItemDO d = cityList.get(i);
			if(provinceId.equals(d.father)) {
				list.add(d);
				count++;
			}else if(count > 0){
				return list;
			}
		}
		return list;
	}
	
	/**
	 * 获取所有区域数据
	 */
	public List<WbMsgHatAreaItemDO> getAreaList(){
		return areaList;
	}
	
	/**
	 * 根据城市的ID找到区域列表
	 */
	public List<WbMsgHatAreaItemDO> getAreasByCity(String cityId) {
		// Same rules as getCitiesByProvince: null for no data or a blank id, and scanning stops
		// after the first contiguous run of areas whose father equals cityId.
		if(areaList == null || areaList.isEmpty() || StringUtil.isBlank(cityId))
			return null;
		List<WbMsgHatAreaItemDO> list = new ArrayList<WbMsgHatAreaItemDO>();
		int count = 0;
		int len = areaList.size();
		for(int i=0; i< len; i++) {
			WbMsgHatAreaItemDO d = areaList.get(i);
			if(cityId.equals(d.father)) {
				list.add(d);
				count++;
			}else if(count > 0) {
				return list;
			}
		}
		return list;
	}
	
	/**
	 * 根据省份的ID获取名称
	 */
	public String getProvinceName(String provinceId) {
		// Returns an empty string, not null, when data is missing, the id is blank or no province
		// matches; with duplicate ids the first match wins.
		if(provinceList == null || provinceList.isEmpty() || StringUtil.isBlank(provinceId))
			return "";
		for(WbMsgHatProvinceItemDO d : provinceList) {
			if(provinceId.equals(d.provinceId))
				return d.province;
		}
		return "";
	}
	
	/**
	 * 根据城市的ID获取名称
	 */
	public String getCityName(String cityId) {
		if(cityList == null || cityList.isEmpty() || StringUtil.isBlank(cityId))
			return "";
		for(WbMsgHatCityItemDO d : cityList) {
			if(cityId.equals(d.cityId))
				return d.city;
		}
		return "";
	}
	
	/**
	 * 根据区域的id获取名称
	 */
	public String getAreaName(String areaId) {
		if(areaList == null || areaList.isEmpty() || StringUtil.isBlank(areaId))
			return "";
		for(WbMsgHatAreaItemDO d : areaList) {
			if(areaId.equals(d.areaId))
				return d.area;
		}
		return "";
	}


	/**
	 * Package-private and null until the cache or a response fills them; the listener and every
	 * lookup share these references.
	 */
	List<WbMsgHatProvinceItemDO> provinceList; //省
	List<WbMsgHatCityItemDO> cityList; //市
	List<WbMsgHatAreaItemDO> areaList; //区
	private Context context;
	
	public AreaDataManager() {
		context = WBApplication.getAppContext();
	}
}
