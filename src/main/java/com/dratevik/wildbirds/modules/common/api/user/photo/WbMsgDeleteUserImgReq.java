/*
 * Request body naming the id of the single photo to delete.
 */
package com.dratevik.wildbirds.modules.common.api.user.photo;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgDeleteUserImgReq extends WbMsgBaseReq {
    /**
     * 删除的照片的id
     */
    public long  photoId;
}
