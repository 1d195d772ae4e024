/*
 * Builds the common envelope sent with every API call. The constructor fills in the session,
 * client version, device id, network type, channel and platform from app-wide services, and
 * callers set apiName, version and data afterwards. When no device id is stored yet, it also
 * gathers hardware, OS, screen, storage and network details into a device description and stores
 * it as JSON in deviceInfo. Gson then serializes the whole object as the request payload.
 */
package com.dratevik.wildbirds.modules.common.api;

import android.os.Build;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.modules.common.api.deviceid.WbMsgDeviceIdReq;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.DeviceUtils;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.Utils;

import java.io.Serializable;

/**
 * 小鸟API请求数据
 * 
 * 
 */
public class WBApiRequest implements Serializable {

	/** 每个接口请求赋予不同值即可 */
	public String apiName;

	/** 接口版本号 */
	public String version;
	
	/** 请求调用客户端运行版本名 */
	public String clientVersion;
	
	/** 设备ID*/
	public String deviceId;

	/** 设备信息 */
	public String deviceInfo;
	
	/** 登录会话id*/
	public String sessionId;
	
	/** 网络类型*/
	public String networkType;
	
	/** 渠道号id */
	public String channelId;

	/** 平台类型 */
	public String platform;

	/** 接口请求数据 */
	public String data;

	public WBApiRequest() {
		// The user-info service is looked up by the key "user_info" and cast. Its session id is
		// read fresh for every new request.
		UserInfoManager userManager = (UserInfoManager) ServiceProxyFactory
				.getBaseProxy().getService("user_info");
		this.sessionId = userManager.getSessionId();

		this.clientVersion = Utils.getVersionName();
		this.deviceId  = AppConfig.getDeviceId();
		this.networkType = NetWorkUtils.getNetworkTypeName();
		this.channelId = AppConfig.getStringResource(R.string.Q);
		this.platform = "Android";
		
		// 若设备ID为空，则生成一个设备描述
		if(StringUtil.isBlank(deviceId)){
			// This block runs only while no device id is stored. Once a response supplies an id,
			// WBApiResponse stores it, later requests skip this block, and deviceInfo stays null.
			WbMsgDeviceIdReq deviceDetail = new WbMsgDeviceIdReq();
			deviceDetail.imsi = DeviceUtils.getImsi(WBApplication.getAppContext());
			deviceDetail.imei = DeviceUtils.getImei(WBApplication.getAppContext());
			deviceDetail.brand = DeviceUtils.getBrand();
			deviceDetail.type = DeviceUtils.getModel();
			deviceDetail.serialNumber = DeviceUtils.getSerialNumber();
			deviceDetail.macAddress = DeviceUtils.getMacAddress(WBApplication.getAppContext());
			deviceDetail.bluetoothAddress = DeviceUtils.getBluetoothAddress();
			deviceDetail.osType = 1; // 1:Android
			// The OS version is sent as the numeric SDK level, not the release name.
			deviceDetail.osVersion = String.valueOf(Build.VERSION.SDK_INT);
			deviceDetail.isRoot = DeviceUtils.isRooted() ? 1 : 0;
			deviceDetail.width = String.valueOf(UiUtils.getScreenWidth());
			deviceDetail.height = String.valueOf(UiUtils.getScreenHeight());
			deviceDetail.capacity = DeviceUtils.getTotalCapacity();
			deviceDetail.capacityAvailable = DeviceUtils.getAvailableCapacity();
			deviceDetail.operatorNetwork = NetWorkUtils.getOperatorName();
			deviceDetail.networkType = NetWorkUtils.getNetworkTypeName();
			deviceDetail.mobileAccessPoint = NetWorkUtils.getApnName(WBApplication.getAppContext());
			deviceDetail.appVersion = Utils.getVersionName();
			deviceDetail.channel = AppConfig.getStringResource(R.string.Q);
			
			Gson gson = new Gson();
			// The description is serialized separately and carried as a plain string field inside
			// the envelope.
			deviceInfo = gson.toJson(deviceDetail);
		}
	}


	@Override
	public String toString() {
		// The session, network, channel and platform fields are left out. Only the routing fields,
		// the device fields and the payload are printed.
		return "WBApiRequest{" +
				"apiName=" + apiName +
				", version=" + version +
				", deviceId=" + deviceId +
				", deviceInfo=" + deviceInfo +
				", data=" + data +
				"}";
	}
}
