/*
 * Request body for the config call, adding OS type and app version.
 */
package com.dratevik.wildbirds.modules.config.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetConfigReq extends WbMsgBaseReq {
    public int osType;
    public String appVersion;
}
