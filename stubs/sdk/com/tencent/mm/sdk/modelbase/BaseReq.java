/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (old libammsdk, not served by
 * any registry): the common part of a request the app hands to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /**
     * The command of this request, as WeChat numbers them: 1 sign-in, 2 send message, 5 pay.
     */
    public abstract int getType();
}
