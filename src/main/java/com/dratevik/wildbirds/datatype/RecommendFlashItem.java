/*
 * Builds a flash-sale item on top of BaseItem, adding two price strings, a display start time and
 * a sale state taken from the common item message. Each formatting step sits in its own try block,
 * so a failed parse leaves only that field null and the later fields are still set.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecommendFlashItem extends BaseItem {
	public String priceText;
	
	public String discountPriceText;
	
	public String displayTime;
	
	public int saleState; //0:ing, 1:not_start, 2:end
	
	public RecommendFlashItem(WbMsgCommonItemDO wmcido) {
		super(wmcido);
		try {
			// The price string holds hundredths: "1999" becomes "19.99" and "5" becomes "0.05".
			// The discount price below is formatted the same way.
			long yuan = Long.parseLong(wmcido.price);
			String yuanText = String.valueOf(yuan / 100);
			long cents = yuan % 100;
			String centsText = cents < 10 ? "0" + cents : String.valueOf(cents);
			this.priceText = yuanText + "." + centsText;
		} catch(Throwable t) {
			
		}
		try {
			long yuan = Long.parseLong(wmcido.discountPrice);
			String yuanText = String.valueOf(yuan / 100);
			long cents = yuan % 100;
			String centsText = cents < 10 ? "0" + cents : String.valueOf(cents);
			this.discountPriceText = yuanText + "." + centsText;
		} catch(Throwable t) {
			
		}
		try {
			// Rewrites startDate from year-first form into month and day form with the Chinese
			// month and day markers, dropping the year.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm:ss");
			Date date = sdf.parse(this.startDate);
			this.displayTime = sdf2.format(date);
		} catch(Throwable t) {
			
		}
		// Compares the date strings with String.compareTo. A current date before startDate gives
		// 1, one after endDate gives 2, and anything in between, both ends included, gives 0.
		if (this.currentDate.compareTo(this.startDate) < 0) {
			this.saleState = 1;
		} else if (this.currentDate.compareTo(this.endDate) > 0) {
			this.saleState = 2;
		} else {
			this.saleState = 0;
		}
	}
}
