/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (old libammsdk, not served by
 * any registry): a WeChat Pay request with the fields of the order the app's server created.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    /** Given back unchanged in PayResp.extData. */
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
