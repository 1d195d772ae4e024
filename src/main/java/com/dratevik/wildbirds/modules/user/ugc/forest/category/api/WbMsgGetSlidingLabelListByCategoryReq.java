package com.dratevik.wildbirds.modules.user.ugc.forest.category.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/***
 * 根据专题id滑动标签的参数
 */
public class WbMsgGetSlidingLabelListByCategoryReq extends WbMsgBaseReq {
	/***
	 * 专题类型id
	 */
	public long typeId;

}
