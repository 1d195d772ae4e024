/*
 * Reply of CreateAlipaySecondOrderHelper, decoded by Gson. secondOrderUuid names the created
 * order, and the alipay fields, strReq and the signature fields carry the payment parameters the
 * server returns.
 */
package com.dratevik.wildbirds.modules.common.api.buy.pay;

import java.io.Serializable;

public class WbMsgAlipayCreateSecondOrderDO implements Serializable {
    
    public String secondOrderUuid;

    // 以下为支付宝的某些参数

    public String alipayService;

    public String alipayPartner;

    public String alipayNotifyUrl;

    public String alipayOutTradeNo;

    public String alipayPaymentType;

    public String alipaySubject;

    public long alipayTotalFee;

    public String alipayBody;

    public String alipayInputCharset;
    
    public String alipayItBPay;

    public String alipaySellerId;


    /**
     * 支付宝请求字符串
     */
    public String strReq;

    /**
     * 签名方式
     */
    public String alipaySignType;

    /**
     * 签名
     */
    public String alipaySign;
    
}
