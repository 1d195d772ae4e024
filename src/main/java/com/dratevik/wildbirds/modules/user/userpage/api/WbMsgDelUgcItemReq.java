/*
 * Request payload for DelUgcItemHelper, carrying one string field, str.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgDelUgcItemReq extends WbMsgBaseReq{
	
	public String str;
}
