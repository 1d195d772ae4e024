/*
 * Extends BaseItem with video fields copied from the common item message, plus a padded
 * hours:minutes:seconds string derived from videoTime.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

public class VideoItem extends BaseItem {
	/**
	 * 视频封面
	 */
	public String videoCoverUrl;

	public long videoMediaId2;
	
	public long videoTime;
	
	public String durationText;
	
	public String videoFormat;
	
	public long videoSize;

	public VideoItem(WbMsgCommonItemDO wmcido) {
		super(wmcido);
		this.videoCoverUrl = wmcido.videoCoverPicUrl;
		this.videoMediaId2 = wmcido.videoMediaId;
		this.videoTime = wmcido.videoTime;
		this.videoFormat = wmcido.videoFormat;
		this.videoSize = wmcido.videoSize;
		
		// videoTime is split as seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as
		// "01:02:05". Each part is padded to two digits, but hours above 99 print in full.
		long hour = this.videoTime / 3600;
		long hour_sub = this.videoTime % 3600;
		long minute = hour_sub / 60;
		long minute_sub = hour_sub % 60;
		long second = minute_sub;
		String durationText = hour < 10 ? "0" + hour : String.valueOf(hour);
		durationText += ":";
		
		durationText += minute < 10 ? "0" + minute : String.valueOf(minute);
		durationText += ":";
		
		durationText += second < 10 ? "0" + second : String.valueOf(second);
		this.durationText = durationText;
	}
}
