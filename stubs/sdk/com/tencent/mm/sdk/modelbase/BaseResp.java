/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (old libammsdk, not served by
 * any registry): the common part of WeChat's answer that IWXAPI.handleIntent gives to
 * IWXAPIEventHandler.onResp, with WeChat's error codes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /**
     * The command this answers, the same number as the request's BaseReq.getType.
     */
    public abstract int getType();
}
