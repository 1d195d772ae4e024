/*
 * One topic item as Gson parses it from a single array element; fields are filled by matching JSON
 * names.
 */
package com.dratevik.wildbirds.modules.common.api.topic;

import java.io.Serializable;

public class WbMsgTopicDetailItemDO implements Serializable {
	public String author;
	public String brandNameCn;
	public String brandNameEn;
	public int commentNumber;
	public String coverPicUrl;
	public String createDate;
	public String discountPrice;
	public String facePicUrl;
	/**
	 * 关注数
	 */
	public long attentionNumber;
	public String fromUrl;
	public String htmlUrl;
	public String introduction;
	/**
	 * These flags are ints taken as they come from the server, not booleans.
	 */
	public int isAttention;
	public int isCollected;
	public int isSupport;
	public String itemLabel;
	public String modifiedDate;
	public String name;
	public String price;
	public int showFlag;
	public int supportNumber;
	public String title;
	public String typeFromName;
	public String ugcBuySite;
	public String ugcCurrency;
	/**
	 * 粉丝数
	 */
	public long fansNumber;
	public int videoFlag;
	public String titlePicUrl;
	public String ugcCountry;
	public String ugcBrandName;
	public int type;
	/**
	 * GetTopicDetailHelper places an item in a row only when this is above 0.
	 */
	public long typeId;
	public String uuid;
	public String userName;
	public String userCoverPicUrl;
}
