package com.dratevik.wildbirds.modules.common.api.detail;

import java.io.Serializable;

/**
 * 详情内容信息
 * 
 */
public class WbMsgDetailDO implements Serializable {

	// 类型（1:文本 2:标签 3:图片 4:gif图片 5:视频）
	public int type;

	// 视频媒体id
	public long videoMediaId;

	// 图片宽度(px)
	public long width;

	// 图片高度(px)
	public long height;

	// 视频文件大小
	public long size;

	// 视频格式
	public String format;

	// 视频时间长度
	public long time;

	// 媒体格式
	// (只有在type = 1/2时才有值。
	// 1标记为h5，其他标记为android/ios)
	public String mediaFormat;

	// 文本
	// (只有在type = 1时，才有值)
	public String text;

	// 标签
	// (只有在type = 2时，才有值)
	public String label;

	// 图片、视频的url地址
	public String imageUrl;
}
