package com.dratevik.wildbirds.modules.common.api.detail;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * type takes power-of-two codes, unlike the 1–9 codes used in the response items.
 */
public class WbMsgDetailReq extends WbMsgBaseReq {
	// 对象类型
	// 1 ：商品
	// 2 ：视频
	// 4 ：直播
	// 8 ：做客信息
	// 16 ：笔记本
	// 32 ：原创活动
	// 64：配种服务
	// 128：动态
	// 256：线上店铺
	// 512：线下店铺
	public int type;

	// 对象ID
	public long typeId;

	// 0:视频 1:ugc 2:图集
	public int isUgc;
}
