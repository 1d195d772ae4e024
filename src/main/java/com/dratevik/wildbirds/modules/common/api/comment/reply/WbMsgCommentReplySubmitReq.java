package com.dratevik.wildbirds.modules.common.api.comment.reply;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * These type codes differ from WbMsgDetailReq's: 32 here is an offline shop, not a campaign.
 */
public class WbMsgCommentReplySubmitReq extends WbMsgBaseReq {
	// 点评id
	public long commentInfoId;
	
	public String content;
	
	// 被回复的用户名
	public String replyUserName;
	
	// 1 ：商品
	// 7 ：配种服务
	// 8 ：养宠服务
	// 32 ：线下店铺
	// 64：原创活动
	public int type;
	
	// 点评对象id
	public long typeId;
	
	// 0:视频 1:ugc 2:图集
	// 点评对象非视频时为2
	public int isUgc;
	
}
