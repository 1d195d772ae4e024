/*
 * Wrapper for one content card, with one slot per item kind, tagged by type.
 */
package com.dratevik.wildbirds.datatype;

public class ContentUIItem {

    public int type; //用于区分是哪种类型的数据

    public TopicItem topicItem;
    public InformationItem informationItem;
    public RecommendFlashItem recommendFlashItem;
    public KolItem kolItem;
    public GoodsItem goodsItem;
    public TalkItem talkItem;
    public WebItem webItem;
    public VideoItem videoItem;
}
