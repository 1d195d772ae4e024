/*
 * Wraps one WbMsgGeekUgcSimpleItemDO, copying its ids and media URL and deriving a 300x300 CDN
 * thumbnail URL from that URL.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGeekUgcSimpleItemDO;
import com.dratevik.wildbirds.utils.UrlUtils;

public class GeekUgcSimpleItem {

    private static final UrlUtils.IMG_SIZE imgSizeThumb = UrlUtils.IMG_SIZE.SIZE_300x300;

    public int isUgc;
    public int type;
    public long typeId;
    public String mediaUrl;
    public String mediaThumbUrl; //缩略图地址

    public GeekUgcSimpleItem(WbMsgGeekUgcSimpleItemDO source){
        this.isUgc = source.isUgc;
        this.type = source.type;
        this.typeId = source.typeId;
        this.mediaUrl = source.mediaUrl;
        // Built from mediaUrl, so that field must be assigned first.
        this.mediaThumbUrl = UrlUtils.getCdnUrl(this.mediaUrl, imgSizeThumb);
    }
}
