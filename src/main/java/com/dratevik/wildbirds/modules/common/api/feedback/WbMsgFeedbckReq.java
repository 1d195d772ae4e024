package com.dratevik.wildbirds.modules.common.api.feedback;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 帮助反馈请求对象
 */
public class WbMsgFeedbckReq extends WbMsgBaseReq {
    /**
     * 设备类型
     */
    public String type;
    /**
     * 反馈内容
     */
    public String content;
    /**
     * 联系方式
     */
    public String contact;
    /**
     * 操作系统版本
     */
    public String osVersion;

    /**
     * 手机运营商网络
     */
    public String operatorNetwork;

    /**
     * 终端版本
     */
    public String appVersion;

}
