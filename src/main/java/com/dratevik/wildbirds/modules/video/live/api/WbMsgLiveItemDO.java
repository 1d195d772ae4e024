/*
 * Gson target for one element of the live-list JSON arrays; field names must match the server
 * keys, and LiveItem copies each field.
 */
package com.dratevik.wildbirds.modules.video.live.api;

import java.io.Serializable;

/**
 * 直播列表条目
 **/
public class WbMsgLiveItemDO implements Serializable {
    public long id;
    public int type;
    public int sequence;
    /**
     * The list parsers keep only entries whose status is 0, 1 or 2.
     */
    public int status;
    public String title;
    public String introduction;
    public String presenter;

    public String getHlsUrl;
    public String getHlsUrlHD;

    public String originalUrl;
    public String htmlUrl;
    public String startDate;
    public String endDate;
    public String itemLabel;

    public String coverMediaInfoUrl;

    public long width;
    public long height;
    public String format;
    public long size;

    public int isSubscriber;
}
