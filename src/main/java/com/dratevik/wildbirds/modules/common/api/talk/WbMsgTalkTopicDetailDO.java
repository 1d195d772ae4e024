/*
 * Talk topic reply as Gson parses it from the data field.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import java.io.Serializable;
import java.util.List;

public class WbMsgTalkTopicDetailDO implements Serializable {

	public long talkTopicId;
	public String title;
	public List<WbMsgTalkTopicDetailItemDO> talkTopicRespList;
	
}
