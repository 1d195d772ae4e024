package com.dratevik.wildbirds.core.connector;

/**
 * Note:网络连接相关参数定义
 *
 */
public class NetValues {

    //版本号
    public static final String VERSION = "1.0";

    //客户端名称
    public static final String CLIENT_NAME = "anclient";

    //密钥
    public static final String SIGNING_KEY = "YOUR_SIGNING_KEY";

    //签名参数-digest
    public static final String SIGNATURE_PARAM = "digest";
}
