/*
 * Carries one comment as Gson decodes it from the comment list replies. It includes the author,
 * the user being replied to, the like state and the author's medals. Both list helpers wrap it in
 * a CommentItem.
 */
package com.dratevik.wildbirds.modules.common.api.comment;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

public class WbMsgCommentItemDO implements Serializable{
    /**
     * Ids and the like count are longs, so JSON numbers beyond int range still fit.
     */
    public long   commentInfoId;
    /**
     * 用户id
     */
    public long userId;

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 回复用户昵称
     */
    public String replyNickName;

    /**
     * 个人头像小图地址
     */
    public String facePicUrl;

    /**
     * 封面大图地址
     */
    public String coverPicUrl;


    /**
     * 评论内容
     */
    public String content;

    /**
     * 评论时间
     */
    public String commentDate;

    /**
     * 点赞数
     */
    public long   supportNumber;

    /**
     * 个人签名
     */
    public String personSignature;

    /**
     * 回复的评论对应的个人id
     */
    public long   replyUserId;

    /**
    * 是否已经点过赞，赞过为1，没赞过为0
    */
    public int   isSupport;

    /**
     * 用户名
     */
    public String userName;
    /**
     * 勋章列表
     */
    public List<WbMsgMedalItemDO> medalRespList;
}
