package com.dratevik.wildbirds.modules.common.api.deviceid;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 获取设备ID请求对象
 */
public class WbMsgDeviceIdReq extends WbMsgBaseReq {

    /**
     * 设备类型
     */
    public String type;

    /**
     *  渠道
     */
    public String channel;
    /**
     * IMEI
     */
    public String imei;

    /**
     * MAC
     */
    public String macAddress;



    /**
     * 屏幕高
     */
    public String height;

    /**
     * 屏幕宽
     */
    public String width;

    /**
     * 总容量
     */
    public long capacity;

    /**
     * 可用容量
     */
    public long capacityAvailable;

    /**
     * 蓝牙地址
     */
    public String bluetoothAddress;

    /**
     * APP版本号
     */
    public String appVersion;

    /**
     * 操作系统版本
     */
    public String osVersion;

    /**
     * 是否ROOT
     */
    public int isRoot;

    /**
     * 网络状态
     */
    public String networkType;


    /**
     * 手机运营商网络
     */
    public String operatorNetwork;

    /**
     * 操作系统类型
     */
    public int osType;

    /**
     * 手机号码
     */
    public String mobile;

    /**
     * 国码号
     */
    public String areaCode;

    /**
     * 接入点
     */
    public String mobileAccessPoint;

    /**
     * 客户端IP
     */
    public String clientIp;

    /**
     * 序列号
     */
    public String serialNumber;


    /**
     * 终端品牌
     */
    public String brand;

    /**
     * IMSI
     */
    public String imsi;


    /**
     * 经度
     */
    public String longitude;


    /**
     * 纬度
     */
    public String latitude;

}
