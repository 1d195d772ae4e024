/*
 * Request naming the topic whose item list is fetched.
 */
package com.dratevik.wildbirds.modules.common.api.topic;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetTopicDetailReq extends WbMsgBaseReq {

	public long topicId;
}
