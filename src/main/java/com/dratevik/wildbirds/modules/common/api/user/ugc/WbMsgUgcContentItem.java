package com.dratevik.wildbirds.modules.common.api.user.ugc;

/**
 * One piece of a post: type 0 picture url, 1 brand, 2 price, 3 buy site; seq is its position.
 */
public class WbMsgUgcContentItem {
    public int type;
    public int seq;
    public String item;
}
