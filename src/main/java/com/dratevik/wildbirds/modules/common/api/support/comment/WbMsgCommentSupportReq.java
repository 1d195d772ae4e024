/*
 * Request fields naming the comment and the item it belongs to, for a comment support call.
 */
package com.dratevik.wildbirds.modules.common.api.support.comment;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgCommentSupportReq extends WbMsgBaseReq {

	public long commentInfoId;
	public int type;
	public long typeId;
	public int isUgc;
	
}
