/*
 * Copies one order record from a WbMsgOrderItemDO into a flat object with public fields, all set
 * once in the constructor. Along the way it derives display values: CDN URLs for the title and
 * cover pictures at fixed sizes, and the fee split into a whole-unit string and a two-digit
 * fraction string.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.buy.order.WbMsgOrderItemDO;
import com.dratevik.wildbirds.utils.UrlUtils;

public class OrderItem {
	/**
	 * Fixed sizes passed to UrlUtils.getCdnUrl, this one for the title thumbnail and the next for
	 * the cover banner.
	 */
	private static final UrlUtils.IMG_SIZE titlePicSize = UrlUtils.IMG_SIZE.SIZE_500x500;
	private static final UrlUtils.IMG_SIZE coverPicSize = UrlUtils.IMG_SIZE.SIZE_20000x700;

	public String secondOrderUuid;

	public int payType;

	public String itemName;

	public String itemTitle;

	public String itemIntroduction;

	public String titlePicUrl;

	public String titlePicThumbUrl;

	public String coverPicUrl;

    public String coverPicBannerUrl;

	public long totalFee;

    public String priceYuan;

    public String priceCents;
	
    /**
     * 云币数量
     */
    public long coin;
    
    /**
     * 订单状态
     */
    public int status;
    
    public int isPayTimeout;
    
    /**
     * 订单开始时间
     */
    public String timeStart;

    /**
     * 订单过期时间
     */
    public String timeExpire;

    /**
     * 订单结束时间
     */
    public String timeEnd;
    
    public OrderItem(WbMsgOrderItemDO wmoido) {
		this.secondOrderUuid = wmoido.secondOrderUuid;
		this.payType = wmoido.payType;
		this.itemName = wmoido.itemName;
		this.itemTitle = wmoido.itemTitle;
		this.itemIntroduction = wmoido.itemIntroduction;
		this.titlePicUrl = wmoido.titlePicUrl;
		// Built from the field copied on the line above, so it must stay after that assignment;
		// coverPicBannerUrl follows the same order.
		this.titlePicThumbUrl = UrlUtils.getCdnUrl(this.titlePicUrl, titlePicSize);
		this.coverPicUrl = wmoido.coverPicUrl;
        this.coverPicBannerUrl = UrlUtils.getCdnUrl(this.coverPicUrl, coverPicSize);
		this.totalFee = wmoido.totalFee;
        // totalFee is split as hundredths: 12345 gives priceYuan "123" and priceCents "45", and 7
        // gives "0" and "07". For a non-negative fee the fraction is padded to two digits.
        this.priceYuan = String.valueOf(this.totalFee / 100);
        long cents = this.totalFee % 100;
        this.priceCents = cents < 10 ? "0" + cents : String.valueOf(cents);
		this.coin = wmoido.coin;
		this.status = wmoido.status;
		this.isPayTimeout = wmoido.isPayTimeout;
		this.timeStart = wmoido.timeStart;
		this.timeExpire = wmoido.timeExpire;
		this.timeEnd = wmoido.timeEnd;
	}

}
