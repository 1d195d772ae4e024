/*
 * Request message for ExchangeGoodHelper, naming the item to exchange and the delivery address id.
 */
package com.dratevik.wildbirds.modules.common.api.user.exchange;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgExchangeGoodReq extends WbMsgBaseReq {

	public long exchangeItemId;
	public long deliveryAddressId;
}
