/*
 * Request sent by CommentSubmitHelper: which resource gets the comment, its category and the text.
 */
package com.dratevik.wildbirds.modules.common.api.comment;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgCommentSubmitReq extends WbMsgBaseReq {
    /**
     * 资源id，指的是原创id/动态id/活动id或者鸟类id号
     */
    public long   typeId;
    /**
     * 类型1原创2动态3活动4鸟类
     */
    public int    type;
    /**
     * 评论内容
     */
    public String content;

    /**
     * Left at 0 unless a caller sets it before submitting.
     */
    public int isUgc = 0;
}
