/*
 * Paging request for comments, adding the target resource id and its category to the inherited
 * list fields.
 */
package com.dratevik.wildbirds.modules.common.api.comment;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgCommentListReq extends WbMsgListReq {
    /**
     * 资源id，指的是原创id/动态id/活动id或者鸟类id
     */
    public long typeId;
    /**
     * 分类1原创2动态3活动4鸟类
     */
    public int  type;

    public int isUgc = 0;
}
