/*
 * Request body for the upgrade check: the client's OS type and current version.
 */
package com.dratevik.wildbirds.modules.common.api.update;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

/**
 * 升级请求
 */
public class WbMsgUpdateReq extends WbMsgBaseReq {
    public int osType; //操作系统类型
    public long version; //版本标识
}
