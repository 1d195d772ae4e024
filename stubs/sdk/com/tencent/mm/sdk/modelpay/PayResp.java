/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (old libammsdk, not served by
 * any registry): WeChat Pay's answer, carrying back the request's prepayId and extData.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
