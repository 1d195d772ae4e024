package com.dratevik.wildbirds.modules.common.api.forest;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

/**
 * 极客返回对象
 */
public class WbMsgGeekItemDO implements Serializable {
    /**
     * 用户名ID
     */
    public String userName;

    /**
     * 呢称
     */
    public String nickName;

    /**
     * 个性签名
     */
    public String personSignature;

    /**
     * 经验
     */
    public long experience;

    /**
     * 余额积分
     */
    public long coin;

    /**
     * 用户头像的url
     */
    public String facePicUrl;

    /**
     * 粉丝数
     */
    public long fansNumber;

    /**
     * 关注人数
     */
    public long attentionNumber;

    /**
     * 是否关注过 0:未关注，1：已关注
     */
    public int isAttention;

    /**
     * 性别
     */
    public int gender;

    /**
     * 用户等级
     */
    public String levelName;

    /**
     * 等级徽章的图片的url
     */
    public String badgeMediaUrl;

    /**
     * 用户勋章列表
     */
    public List<WbMsgMedalItemDO> medalRespList;

    /**
     * 极客发布的精选
     */
    public List<WbMsgGeekUgcSimpleItemDO> itemSimpleRespList;
}
