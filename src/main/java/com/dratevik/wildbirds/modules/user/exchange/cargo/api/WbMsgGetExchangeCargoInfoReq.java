/*
 * Request body that names the exchanged item whose cargo tracking is wanted.
 */
package com.dratevik.wildbirds.modules.user.exchange.cargo.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetExchangeCargoInfoReq extends WbMsgBaseReq {

    //兑换系统内码
    public long userExchangeItemId;
}
