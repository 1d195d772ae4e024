/*
 * Request fields for the support-list call, naming the target by typeId, type and isUgc, plus
 * paging.
 */
package com.dratevik.wildbirds.modules.common.api.support;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetSupportListReq extends WbMsgBaseReq {

	public long typeId;
	public int type;
	public int isUgc;
	public int pageIndex;
	public int pageSize;
}
