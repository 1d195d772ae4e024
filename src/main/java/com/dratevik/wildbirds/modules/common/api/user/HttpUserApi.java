package com.dratevik.wildbirds.modules.common.api.user;

import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.ugc.UgcItemUploadHelper;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcContentItem;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureReq;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemUploadReq;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.List;

/**
 * User requests that run on the calling thread.
 */
public class HttpUserApi {

    /**
     * Publishes a post (wb_api_ugcitem_upload). The first brand, price and buy-site pieces fill
     * the matching request fields; pictures travel in the picture list. The listener gets
     * (0, ret, WbMsgIssueUgcResultDO), (-1, ret) or (-2, -1).
     */
    public static void addUgc(OnDataReceivedListener listener, String title, String content,
                              List<WbMsgUgcContentItem> items, List<WbMsgUgcItemPictureReq> pictures) {
        WbMsgUgcItemUploadReq req = new WbMsgUgcItemUploadReq();
        req.title = title;
        req.introduction = StringUtil.encodeBase64Utf16(content);
        req.ugcItemPictureReqList = pictures;
        if (items != null) {
            for (WbMsgUgcContentItem item : items) {
                if (item.type == 1 && req.brandName == null) {
                    req.brandName = item.item;
                } else if (item.type == 2 && req.price == null) {
                    req.price = item.item;
                } else if (item.type == 3 && req.buySite == null) {
                    req.buySite = item.item;
                }
            }
        }
        UgcItemUploadHelper helper = new UgcItemUploadHelper(req);
        helper.setListener(listener);
        new ApiHandler().syncRequest("addUgc", helper);
    }
}
