package com.dratevik.wildbirds.modules.common.api.forest;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 根据分类id查询该分类下所有精选标签接口 需要数据请求对象
 */
public class WbMsgGetLabelListByCategoryReq extends WbMsgBaseReq {
    /**
     * 分类id
     */
    public long categoryId;
}
