/*
 * Paging request body that adds the action-parameter string to the inherited fields.
 */
package com.dratevik.wildbirds.modules.home.script.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgGetListByActionParamReq extends WbMsgListReq{
	public String actionParamStr;
	
}
