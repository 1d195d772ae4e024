package com.dratevik.wildbirds.modules.user.ugc.forest.category.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

/**
 * 获取专题列表请求参数:继承列表请求参数，扩展专题id即可
 * @see WbMsgListReq
 */
public class WbMsgGetCategoryListByCategoryReq extends WbMsgListReq {

	/*读取专题列表唯一id*/
	public long id;
	/*专题分类id*/
	public long categoryId;

}
