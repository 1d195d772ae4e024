/*
 * Converts a WbMsgFlashItemDO into a flash-sale product view and keeps the source for getSource().
 * Prices in cents are split into yuan strings and two-digit cent strings. The start date is
 * reformatted for display, and the current, start and end date strings are compared to set
 * saleStatus.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.goods.flash.WbMsgFlashItemDO;
import com.dratevik.wildbirds.utils.UrlUtils;

import java.text.SimpleDateFormat;

/**
 * 单品亮点数据结构
 */
public class FlashItem {
    private static final UrlUtils.IMG_SIZE imgSizeLarge = UrlUtils.IMG_SIZE.SIZE_500x500;
    private static final UrlUtils.IMG_SIZE imgSizeBanner = UrlUtils.IMG_SIZE.SIZE_20000x700;

    /**
     * Kept so getSource() can hand back the object this item was built from.
     */
    private WbMsgFlashItemDO source;

    public int isUgc;
    public int type;
    public long typeId;
    public String itemName;
    public String itemTitle;
    public String itemIntroduction;
    public String titlePicUrl;
    public String titlePicLargeUrl; //封面图片的CDN地址及格式，需要用UrlUtils构造
    public String coverPicUrl;
    public String coverPicBannerUrl; //封面图片的CDN地址及格式

    public long price;
    public String priceYuan;
    public String priceCent;
    public long discountPrice;
    public String discountPriceYuan;
    public String discountPriceCent;

    public int videoFlag;

    public int stock; //库存
    public long needCoin;
    public int needUserLevelSequence;
    public int shoppingMode;
    public int saleMode;

    public String htmlUrl;

    public String currentDate;
    public String startDate;
    public String endDate;

    public String formattedStartDate;
    public int saleStatus; //0-正常， 1-未开始售卖，2-已经结束售卖

    public FlashItem(WbMsgFlashItemDO source){
        this.source = source;

        this.isUgc = source.isUgc;
        this.type = source.type;
        this.typeId = source.typeId;
        this.itemName = source.itemName;
        this.itemTitle = source.itemTitle;
        this.itemIntroduction = source.itemIntroduction;
        this.titlePicUrl = source.titlePicUrl;
        this.titlePicLargeUrl = UrlUtils.getCdnUrl(titlePicUrl, imgSizeLarge);
        this.coverPicUrl = source.coverPicUrl;
        this.coverPicBannerUrl = UrlUtils.getCdnUrl(coverPicUrl, imgSizeBanner);

        this.price = source.price;
        // Integer split of a cent amount: price 1205 gives priceYuan "12" and cent 5, which is
        // padded to "05".
        this.priceYuan = String.valueOf(this.price / 100);
        long cent =  this.price % 100;
        this.priceCent = (cent < 10) ?  "0" +  cent : String.valueOf(cent);

        this.discountPrice = source.discountPrice;
        this.discountPriceYuan = String.valueOf(this.discountPrice / 100);
        cent =  this.discountPrice % 100;
        this.discountPriceCent = (cent < 10) ?  "0" +  cent : String.valueOf(cent);

        this.videoFlag = source.videoFlag;

        this.stock = source.stock;
        this.needCoin = source.needCoin;
        this.needUserLevelSequence = source.needUserLevelSequence;
        this.shoppingMode = source.shoppingMode;
        this.saleMode = source.saleMode;
        this.htmlUrl = source.htmlUrl;

        this.currentDate = source.currentDate;
        this.startDate = source.startDate;
        this.endDate = source.endDate;

        try {
            // startDate is parsed as year-month-day hour:minute:second and reformatted as month
            // and day with the time. A null or unparsable value is caught and leaves
            // formattedStartDate null.
            SimpleDateFormat sdfdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String reg = "MM月dd日 HH:mm:ss";
            SimpleDateFormat df = new SimpleDateFormat(reg);
            this.formattedStartDate = df.format(sdfdf.parse(this.startDate));
        }
        catch (Throwable tr){
        }

        // Plain string comparison, which orders times correctly only while all three strings share
        // the same zero-padded format. A time equal to startDate or endDate counts as on sale (0).
        if(currentDate.compareTo(startDate) < 0){
            this.saleStatus = 1;
        }
        else if(currentDate.compareTo(endDate) > 0){
            this.saleStatus = 2;// //0-正常， 1-未开始售卖，2-已经结束售卖
        }else{
            this.saleStatus = 0;
        }
    }

    public WbMsgFlashItemDO getSource(){
        return source;
    }
}
