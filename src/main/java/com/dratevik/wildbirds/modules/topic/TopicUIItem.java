/*
 * One list row: a type code selecting whether topicItem or videoItem applies.
 */
package com.dratevik.wildbirds.modules.topic;

import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.datatype.VideoItem;

public class TopicUIItem {
    public int type;
    public TopicItem topicItem;
    public VideoItem videoItem;
}
