/*
 * Upload request for a user item, holding its text fields and an ordered list of picture requests.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

import java.util.List;

public class WbMsgUgcItemUploadReq extends WbMsgBaseReq {
    public String title;// title
    public String introduction;
    public String price; // amount
    public String brandName; // brand name
    public String buySite;
    /**
     * Each picture carries its own seq and isCoverPic fields, which give its order and cover
     * status.
     */
    public List<WbMsgUgcItemPictureReq> ugcItemPictureReqList; // pictures of the item
}
