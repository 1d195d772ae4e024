/*
 * Request fields for a support call on the target given by typeId, type and isUgc.
 */
package com.dratevik.wildbirds.modules.common.api.support;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgSupportReq extends WbMsgBaseReq {

	public long typeId;
	public int type;
	public int isUgc;
}
