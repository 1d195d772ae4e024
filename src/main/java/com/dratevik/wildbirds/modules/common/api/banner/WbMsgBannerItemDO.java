/*
 * One banner entry, filled by Gson from an element of the banner list response.
 */
package com.dratevik.wildbirds.modules.common.api.banner;

import java.io.Serializable;

public class WbMsgBannerItemDO implements Serializable {
    public int id;
    public int sequence;
    public String actionUrl;
    public String bannerPictureUrl;
    public String bannerName;

}
