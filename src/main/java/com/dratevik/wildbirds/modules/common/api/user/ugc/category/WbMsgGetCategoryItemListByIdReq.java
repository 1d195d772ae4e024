/*
 * List request narrowed to one category by its id.
 */
package com.dratevik.wildbirds.modules.common.api.user.ugc.category;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgGetCategoryItemListByIdReq extends WbMsgListReq{

    public long categoryId;
}
