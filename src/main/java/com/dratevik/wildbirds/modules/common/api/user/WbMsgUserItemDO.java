/*
 * Profile of one user as the server sends it, filled by Gson from matching JSON field names,
 * including photo wall and medal lists.
 */
package com.dratevik.wildbirds.modules.common.api.user;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.common.api.user.photo.WbMsgPhotoItemDO;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class WbMsgUserItemDO implements Serializable {
    public String userName; // 用户名
    public String nickName; // 昵称
    public String personSignature; // 个性签名
    public long experience; // 经验值
    public long coin;       // 鸟币
    public String facePicUrl;   // 头像图片URL
    public int gender;  // 性别
    public int isOfficial;  // 是否为官方用户
    public int levelSequence;   // 等级序
    public String levelName;    // 级别名称
    public int isAttention; // 是否已经关注
    public long fansNumber; // 粉丝数量
    public long attentionNumber;    // 关注数量
    public String coverPicUrl;  // 封面图URL
    public String badgeMediaUrl;    // 徽章贴图URL
    public List<WbMsgPhotoItemDO> photoWallList;    // 照片墙
    public List<WbMsgMedalItemDO> medalRespList;    // 用户获得的勋章

    /**
     * True only when the flag is exactly 1; a missing field leaves it 0, and any other value also
     * gives false.
     */
    public boolean isAttention(){
        return (isAttention == 1); //1表示已关注
    }

    /**
     * Same rule as isAttention: only a value of 1 marks an official account.
     */
    public boolean isOfficial(){
        return (isOfficial == 1); //1表示官方
    }
}
