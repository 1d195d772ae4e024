package com.dratevik.wildbirds.modules.common.api.user.info.address.areadata;

import java.io.Serializable;
import java.util.List;

/**
 * 地区数据的DO
 */
public class WbMsgHatAreaDataDO implements Serializable {

	/**
	 * 配置的键
	 */
	public String 		configKey;

	/**
	 * 配置的取值
	 */
	public String 		configValue;

	/**
	 * 省份列表
	 */
	public List<WbMsgHatProvinceItemDO> hatProvinceRespList;

	/**
	 * 城市列表
	 */
	public List<WbMsgHatCityItemDO> hatCityRespList;

	/**
	 * 区域列表
	 */
	public List<WbMsgHatAreaItemDO> hatAreaRespList;
}
