/*
 * Paged request body that UserContentBusiness fills with the user name, page index and page size.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgUserContentReq extends WbMsgListReq{
	
	//用户名
	public String userName;
	
}
