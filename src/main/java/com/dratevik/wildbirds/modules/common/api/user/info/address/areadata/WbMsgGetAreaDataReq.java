/*
 * Request body for the area data call, carrying a config key and its value.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address.areadata;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 获取地区数据的请求协议
 */
public class WbMsgGetAreaDataReq extends WbMsgBaseReq {

    /**
	 * 配置的key
	 */
    public String configKey;

    public String configValue;
}
