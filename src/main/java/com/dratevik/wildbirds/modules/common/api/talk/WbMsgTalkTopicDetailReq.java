/*
 * Request naming the item whose talk topic is fetched.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgTalkTopicDetailReq extends WbMsgBaseReq {

	public long typeId;
}
