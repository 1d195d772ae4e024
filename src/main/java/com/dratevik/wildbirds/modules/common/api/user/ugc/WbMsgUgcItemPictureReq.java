package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * One entry of WbMsgUgcItemUploadReq.ugcItemPictureReqList. isCoverPic is an int flag, not a
 * boolean.
 */
public class WbMsgUgcItemPictureReq extends WbMsgBaseReq {

    public String picUrl;// picture url
    public int width; // width of the picture
    public int height; // height of the picture
    public long size; // size of the picture
    public String format; //  picture format
    public String label;// labels in the picture
    public int isCoverPic;// is cover picture
    public int seq;// position of the picture in the item
}
