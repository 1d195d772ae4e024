/*
 * Sends a fire-and-forget server query for one order's WeChat or Alipay payment, keyed by the
 * order uuid given at construction. No listener is set, so the caller gets no result back.
 */
package com.dratevik.wildbirds.modules.buy.pay;

import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.buy.pay.AliPayQuerySecondOrderHelper;
import com.dratevik.wildbirds.modules.common.api.buy.pay.WbMsgQuerySecondOrderReq;
import com.dratevik.wildbirds.modules.common.api.buy.pay.WxPayQuerySecondOrderHelper;

// 查询订单的支付结果
public class SecondPayResultUpload {
	private String secondOrderUuid;

	public SecondPayResultUpload(String secondOrderUuid) {
		this.secondOrderUuid = secondOrderUuid;
	}

	/**
	 * Each call builds a fresh request, so it can be repeated for the same uuid.
	 */
	public void queryWxPayOrder() {
		WbMsgQuerySecondOrderReq tokenReq = new WbMsgQuerySecondOrderReq();
		tokenReq.secondOrderUuid = secondOrderUuid;
		WxPayQuerySecondOrderHelper helper = new WxPayQuerySecondOrderHelper(tokenReq);
		new ApiHandler().sendAsync("requestWxPayQuerySecondOrder", helper);
	}

	/**
	 * PayActivity calls this only after Alipay returns status 9000.
	 */
	public void queryAliPayOrder() {
		WbMsgQuerySecondOrderReq tokenReq = new WbMsgQuerySecondOrderReq();
		tokenReq.secondOrderUuid = secondOrderUuid;
		AliPayQuerySecondOrderHelper helper = new AliPayQuerySecondOrderHelper(tokenReq);
		new ApiHandler().sendAsync("requestAliPayQuerySecondOrder", helper);
	}
}
