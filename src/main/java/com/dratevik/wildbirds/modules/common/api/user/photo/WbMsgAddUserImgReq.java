/*
 * Request body listing the pictures to add, each described as a WbMsgUgcItemPictureReq.
 */
package com.dratevik.wildbirds.modules.common.api.user.photo;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureReq;

import java.util.List;

public class WbMsgAddUserImgReq extends WbMsgBaseReq {

    /**
     * 添加照片的列表
     */
    public List<WbMsgUgcItemPictureReq>     ugcItemPictureReqList;
}
