/*
 * Converts a WbMsgItemDO list entry into display fields, deriving CDN URLs for a 500x500 cover and
 * a 100x100 avatar, plus a truncated nickname. Construction also updates the shared support_flag
 * service. The item's support state is recorded under a key built from the current user's nickname
 * and the item's isUgc, type and typeId, so creating an item changes shared state and not only
 * this object.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgItemDO;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

import java.util.List;

/**
 * 全部页面的列表项数据结构
 */
public class AllItem {
    private static final UrlUtils.IMG_SIZE imgSizeLarge = UrlUtils.IMG_SIZE.SIZE_500x500;
    private static final UrlUtils.IMG_SIZE imgSizeThumb = UrlUtils.IMG_SIZE.SIZE_100x100;

    public int isUgc;
    public int type;
    public long typeId;
    public String title;
    public String coverPicUrl;
    public String coverPicLargeUrl;

    public String userName;
    public String nickName;
    public String shortNickName;
    public String facePicUrl;
    public String facePicThumbUrl;

    public long supportNumber;
    public int commentNumber;
    public int isAttention;
    public List<WbMsgMedalItemDO> medalList;
    public boolean isSupported;

    public String videoCoverPicUrl;
    public String videoCoverPicLargeUrl;
    public long videoMediaId;
    public long videoTime;
    public String videoFormat;
    public long videoSize;

    public AllItem(WbMsgItemDO source) {
        this.isUgc = source.isUgc;
        this.type = source.type;
        this.typeId = source.typeId;
        this.title = source.title;
        this.coverPicUrl = source.coverPicUrl;
        // Derived from the field just assigned, so coverPicUrl must be set first; the avatar and
        // video cover URLs below follow the same order.
        this.coverPicLargeUrl = UrlUtils.getCdnUrl(coverPicUrl, imgSizeLarge);

        this.userName = source.userName;
        this.nickName = source.nickName;
        this.shortNickName = StringUtil.truncateWithEllipsis(nickName);
        this.facePicUrl = source.facePicUrl;
        this.facePicThumbUrl = UrlUtils.getCdnUrl(facePicUrl, imgSizeThumb);

        this.supportNumber = source.supportNumber;
        this.commentNumber = source.commentNumber;
        this.isAttention = source.isAttention;
        this.medalList = source.medalRespList;

        // Both services are looked up from the base proxy on every construction and cast to their
        // concrete types.
        UserInfoManager userInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getService("user_info");
        SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService("support_flag");

        this.isSupported = (source.isSupport == 1);
        if (isSupported) {
            // The key is plain concatenation with no separators. For example, nickname "bob" with
            // isUgc 1, type 2 and typeId 345 gives "bob12345". BaseItem builds the same key, so
            // both item kinds share one flag.
            supportFlagManager.addSupported(userInfoManager.getNickName() + source.isUgc + source.type + source.typeId);
        } else {
            // Clearing the flag when the server reports no support keeps the shared set matched to
            // the latest server answer.
            supportFlagManager.removeSupported(userInfoManager.getNickName() + source.isUgc + source.type + source.typeId);
        }

        this.videoCoverPicUrl = source.videoCoverPicUrl;
        this.videoCoverPicLargeUrl = UrlUtils.getCdnUrl(videoCoverPicUrl, imgSizeLarge);
        this.videoMediaId = source.videoMediaId;
        this.videoTime = source.videoTime;
        this.videoFormat = source.videoFormat;
        this.videoSize = source.videoSize;
    }
}
