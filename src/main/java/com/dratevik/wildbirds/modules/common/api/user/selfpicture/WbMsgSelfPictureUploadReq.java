/*
 * Post request holding a title, the activity uuid and one SelfPictureReq per picture.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

import java.io.Serializable;
import java.util.List;

public class WbMsgSelfPictureUploadReq extends WbMsgBaseReq {
	public String title;
	public List<SelfPictureReq> selfPictureReqList;
	public String activityUuid;
	
	/**
	 * Metadata for one picture: format, size, width, height, URL, label and an int cover flag.
	 */
	public static class SelfPictureReq implements Serializable{
		public String format;
		public long size;
		public int width;
		public int height;
		public String picUrl;
		public String label;
		public int isCoverPic;
	}
}
