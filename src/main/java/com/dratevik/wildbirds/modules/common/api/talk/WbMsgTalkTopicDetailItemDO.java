/*
 * One option of a talk topic, with its support count.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import java.io.Serializable;

public class WbMsgTalkTopicDetailItemDO implements Serializable {

	public long talkTopicId;
	public String optionName;
	public long supportNumber;
	
}
