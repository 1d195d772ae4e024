/*
 * Request entry for one label on an item picture, placed by x and y scale values.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgUgcItemPictureLabelReq extends WbMsgBaseReq {

    public String content;// label
    public double xScale;
    public double yScale;
    public int type; //  0: text ; 1: goods
}
