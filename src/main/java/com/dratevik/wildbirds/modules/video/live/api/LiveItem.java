/*
 * Converts one WbMsgLiveItemDO into a display entry: it copies the fields, adds a readable start
 * time and a CDN cover URL, and maps the subscription flag to a boolean.
 */
package com.dratevik.wildbirds.modules.video.live.api;

import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 直播列表展示条目
 **/
public class LiveItem {

    public long liveId;
    public int liveType;
    public int sequenceNumber;
    public int liveStatus;
    public String title;
    public String introduction;
    public String presenter;

    public String hlsUrl;
    public String hlsUrlHd;

    public String originalUrl;
    public String htmlUrl;
    public String startDate;
    public String displayStartDate;
    public String endDate;
    public String itemLabel;

    public String coverMediaInfoUrl;
    public String coverImageUrl;

    /**
     * Size passed to UrlUtils.getCdnUrl when coverImageUrl is built from coverMediaInfoUrl.
     */
    private static final UrlUtils.IMG_SIZE bannerImgSize = UrlUtils.IMG_SIZE.SIZE_20000x700;

    public long width;
    public long height;
    public String format;
    public long size;

    public boolean subscribed;

    /**
     * Each item holds its own formats; SimpleDateFormat is not thread-safe, so these must not
     * become shared static fields without synchronization. The source pattern must match the
     * server's startDate text exactly.
     */
    SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM月dd号 HH:mm开始");

    public LiveItem(WbMsgLiveItemDO sourceItem) {
        this.liveId = sourceItem.id;
        this.liveType = sourceItem.type;
        this.sequenceNumber = sourceItem.sequence;
        this.liveStatus = sourceItem.status;
        this.title = sourceItem.title;
        this.introduction = sourceItem.introduction;
        this.presenter = sourceItem.presenter;

        this.hlsUrl = sourceItem.getHlsUrl;
        this.hlsUrlHd = sourceItem.getHlsUrlHD;

        this.originalUrl = sourceItem.originalUrl;
        this.htmlUrl = sourceItem.htmlUrl;
        this.startDate = sourceItem.startDate;

        // displayStartDate stays null when startDate is blank or fails to parse, so views must
        // handle a missing display date; parse errors are swallowed.
        if (!StringUtil.isBlank(startDate)) {
            try {
                Date sourceDate = sourceDateFormat.parse(startDate);
                displayStartDate = displayDateFormat.format(sourceDate);
            } catch (Throwable e) {
                // just ignore.
            }
        }
        this.endDate = sourceItem.endDate;
        this.itemLabel = sourceItem.itemLabel;

        this.coverMediaInfoUrl = sourceItem.coverMediaInfoUrl;
        this.coverImageUrl = UrlUtils.getCdnUrl(coverMediaInfoUrl, bannerImgSize);

        this.width = sourceItem.width;
        this.height = sourceItem.height;
        this.format = sourceItem.format;
        this.size = sourceItem.size;

        // Only the value 1 counts as subscribed; 0 or any other number gives false.
        subscribed = (sourceItem.isSubscriber == 1);
    }
}
