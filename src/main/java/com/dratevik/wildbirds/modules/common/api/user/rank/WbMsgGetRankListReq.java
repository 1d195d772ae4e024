/*
 * Rank list request, carrying only the page size.
 */
package com.dratevik.wildbirds.modules.common.api.user.rank;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetRankListReq extends WbMsgBaseReq {
	public int pageSize;
}
