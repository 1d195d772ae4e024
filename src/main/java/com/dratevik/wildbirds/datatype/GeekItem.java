/*
 * Converts a WbMsgGeekItemDO user profile into display fields: a truncated nickname, a 100x100
 * avatar URL, a list of GeekUgcSimpleItem previews and a highlight medal picked from the medal
 * list. isAttended() reads isAttention as a 0/1 flag.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGeekItemDO;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class GeekItem {
    private static final UrlUtils.IMG_SIZE imgSizeLarge = UrlUtils.IMG_SIZE.SIZE_500x500;
    private static final UrlUtils.IMG_SIZE imgSizeThumb = UrlUtils.IMG_SIZE.SIZE_100x100;

    public String userName;
    public String nickName;
    public String shortNickName;
    public String facePicUrl;
    public String facePicThumbUrl;
    public List<WbMsgMedalItemDO> medalList;
    public int gender;
    public String personSignature;
    public String levelName;
    public String badgeMediaUrl;
    public long attentionNumber;
    public long fansNumber;
    public long coin;
    public long experience;
    public int isAttention;
    public List<GeekUgcSimpleItem> ugcItems;
    public WbMsgMedalItemDO highlightMedal;

    public GeekItem(WbMsgGeekItemDO source) {
        this.userName = source.userName;
        this.nickName = source.nickName;
        this.shortNickName = StringUtil.truncateWithEllipsis(nickName);
        this.facePicUrl = source.facePicUrl;
        this.facePicThumbUrl = UrlUtils.getCdnUrl(facePicUrl, imgSizeThumb);

        this.medalList = source.medalRespList;
        this.gender = source.gender;
        this.personSignature = source.personSignature;
        this.levelName = source.levelName;
        this.badgeMediaUrl = source.badgeMediaUrl;
        this.attentionNumber = source.attentionNumber;
        this.fansNumber = source.fansNumber;
        this.coin = source.coin;
        this.experience = source.experience;
        this.isAttention = source.isAttention;

        // ugcItems stays null when the source has no list and is empty when the list is empty. The
        // order of items is kept.
        if (source.itemSimpleRespList != null) {
            ugcItems = new ArrayList<GeekUgcSimpleItem>();
            int size = source.itemSimpleRespList.size();
            for (int i = 0; i < size; i++) {
                ugcItems.add(new GeekUgcSimpleItem(source.itemSimpleRespList.get(i)));
            }
        }

        // 找到第一个 medalId 不为 1、2、3 的勋章
        if (medalList != null && !medalList.isEmpty()) {
            // Medals with ids 1, 2 and 3 are passed over, and if every medal has one of these ids,
            // highlightMedal stays null. For example, ids [2, 7, 9] pick the medal with id 7.
            int size = medalList.size();
            for (int i = 0; i < size; i++) {
                WbMsgMedalItemDO item = medalList.get(i);
                if (item.medalId != 1 && item.medalId != 2 && item.medalId != 3) {
                    highlightMedal = item;
                    break;
                }
            }
        } else {
            // A null or empty medal list gives no highlight medal.
            highlightMedal = null;
        }
    }

    public boolean isAttended() {
        return isAttention == 1;
    }
}
