package com.dratevik.wildbirds.modules.common.api.forest;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

import java.util.List;

/**
 * 根据标签查询档案信息接口 需要数据请求对象
 */
public class WbMsgGetAItemListByLableReq extends WbMsgListReq {
    /**
     * 标签列表
     */
    public List<String> labelList;

    /**
     * 排序方式
     */
    public int sortFlag;
}
