/*
 * Request fields naming the item and the chosen talk topic option.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgChooseTalkTopicReq extends WbMsgBaseReq {

	public long typeId;
	public long talkTopicId;
	
}
