/*
 * Flattened view of a talk topic reply that also totals the support counts of its options.
 */
package com.dratevik.wildbirds.modules.common.api.talk;

import java.util.List;

public class TalkTopicDetail {

	public long topicId;
	public String title;
	public List<WbMsgTalkTopicDetailItemDO> items;
	public long totalSupport;

	/**
	 * Takes a reference to the reply's option list rather than a copy, and sums supportNumber over
	 * it; options of 3 and 5 give totalSupport 8. A null or empty list leaves the total at 0.
	 */
	public TalkTopicDetail(WbMsgTalkTopicDetailDO data) {
		this.topicId = data.talkTopicId;
		this.title = data.title;
		this.items = data.talkTopicRespList;
		if (items != null && !items.isEmpty()) {
			for (WbMsgTalkTopicDetailItemDO item : items) {
				this.totalSupport += item.supportNumber;
			}
		}
	}
}
