/*
 * Holds one archive item that Gson decodes from an element of the label-query reply array. Fields
 * whose keys are absent from the reply stay null or zero.
 */
package com.dratevik.wildbirds.modules.common.api.forest;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

/**
 * 档案数据
 */
public class WbMsgItemDO implements Serializable {
    /**
     * Gson fills fields by matching their names to the reply's keys, so renaming any field here
     * stops it being filled without any error.
     */
    public String userName;
    public String nickName;

    /**
     * 用户头像
     */
    public String facePicUrl;

    /**
     * 原创id
     */
    public long typeId;
    /**
     * 类型
     */
    public int type;

    /**
     * 是否是ugc
     */
    public int isUgc;
    /**
     * 标题
     */
    public String title;
    /**
     * 封面圖片的URL
     */
    public String coverPicUrl;

    /**
     * 封面视频的URL
     */
    public String videoCoverPicUrl;

    /**
     * 精选视频大小
     */
    public long videoSize;

    /**
     * 精选视频媒体编号
     */
    public long videoMediaId;

    /**
     * 精选视频格式
     */
    public String videoFormat;

    /**
     * 精选视频时长
     */
    public long videoTime;
    /**
     * 支持数量
     */
    public long supportNumber;

    /**
     * 是否已经支持过（0：未支持，1：已经支持）
     */
    public int isSupport;

    /**
     * 评论数
     */
    public int commentNumber;

    /**
     * 是否已经关注过（0：未关注，1：已经关注）
     */
    public int isAttention;

    /**
     * 用户勋章列表
     */
    public List<WbMsgMedalItemDO> medalRespList;
}
