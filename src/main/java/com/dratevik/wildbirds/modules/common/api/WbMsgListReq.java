/*
 * Adds page size and page index to the base request for paged list calls.
 */
package com.dratevik.wildbirds.modules.common.api;

public class WbMsgListReq extends WbMsgBaseReq {

	/** 请求每页数据数限量 */
	public int pageSize;

	/** 请求分页索引 */
	public int pageIndex;
}
