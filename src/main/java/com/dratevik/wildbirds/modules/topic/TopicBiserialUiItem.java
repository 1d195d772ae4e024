package com.dratevik.wildbirds.modules.topic;

import com.dratevik.wildbirds.modules.common.api.topic.WbMsgTopicDetailItemDO;

/**
 * 专题的瀑布流条目数据结构
 */
public class TopicBiserialUiItem {
	/**
	 * 左侧条目
	 */
	public WbMsgTopicDetailItemDO leftItem;
	/**
	 * 右侧条目
	 */
	public WbMsgTopicDetailItemDO rightItem;
}
