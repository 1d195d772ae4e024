/*
 * Shared base for list and detail items. The constructor copies a WbMsgCommonItemDO into display
 * fields, derives CDN URLs, decodes the introduction, splits labels and records support and
 * favorite flags in shared services. It also works out an audit state for the current user's own
 * UGC and lays out picture tags in pixels. Subclasses call it through super(source); a null source
 * leaves every field at its default, with typeId -1.
 */
package com.dratevik.wildbirds.datatype;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureLabelReq;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.view.imagetags.TagsImageView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BaseItem {

    /**
     * Screen and gap sizes are read once when the class loads and are used only for tag layout;
     * all values are pixels.
     */
    private static final int screenWidth = UiUtils.getScreenWidth(); //px
    private static final int smallGap = UiUtils.dpToPx(12.0F); // px
    private static final int tinyGap = UiUtils.dpToPx(7.0F); //px

    private static final int labelWidth = UiUtils.dpToPx(60.0F); //px
    private static final int labelHeight = UiUtils.dpToPx(30.0F); //px

    private static final UrlUtils.IMG_SIZE imgSizeLarge = UrlUtils.IMG_SIZE.SIZE_500x500;
    private static final UrlUtils.IMG_SIZE imgSizeThumb = UrlUtils.IMG_SIZE.SIZE_100x100;
    private static final UrlUtils.IMG_SIZE imgSizeBanner = UrlUtils.IMG_SIZE.SIZE_20000x700;

    public int isUgc;
    public int type;
    /**
     * -1 marks an item built without a source, because a null source skips every assignment.
     */
    public long typeId = -1;
    public String uuid; //消息的唯一标致

    public int videoFlag;

    public String facePicUrl;
    public String facePicThumbUrl;

    public String author;
    public String authorShortName;
    public String name;
    public String userName;
    public String title;
    public String titlePicUrl;
    public String titlePicLargeUrl;
    public String coverPicUrl;
    public String coverPicBannerUrl; //封面图片的CDN地址及格式
    public String introduction;
    public Spanned introductionSpanned;
    public int commentNumber;
    public int supportNumber;
    public String htmlUrl;
    public boolean isSupported;
    public boolean isCollected;

    public long videoMediaId;

    public int isAttention;// 1关注，0没关注。
    public int auditState; // 1审核中，0审核通过，2审核不通过
    public List<WbMsgMedalItemDO> medalList;
    public int isOfficial;
    public String itemLabel;
    public List<String> labels;

    public int stock;
    public long needCoin;
    public int needUserLevelSequence;
    public int shoppingMode;
    public int saleMode;
    public String currentDate;
    public String startDate;
    public String endDate;

    public List<TagsImageView.Tag> picTags;

    public BaseItem(WbMsgCommonItemDO source){
        if (source != null) {
            this.isUgc = source.isUgc;
            this.type = source.type;
            this.typeId = source.typeId;
            this.uuid = source.uuid;

            this.videoFlag = source.videoFlag;

            this.facePicUrl = source.facePicUrl;
            this.facePicThumbUrl = UrlUtils.getCdnUrl(facePicUrl, imgSizeThumb);
            this.author = source.author;
            this.authorShortName = StringUtil.truncateWithEllipsis(author);
            this.name = source.name;
            this.userName = source.userName;
            this.title = source.title;
            this.titlePicUrl = source.titlePicUrl;
            this.titlePicLargeUrl = UrlUtils.getCdnUrl(titlePicUrl, imgSizeLarge);

            this.coverPicUrl = source.coverPicUrl;
            this.coverPicBannerUrl = UrlUtils.getCdnUrl(coverPicUrl, imgSizeBanner);
            // UGC introductions are trimmed of newlines and then decoded with
            // StringUtil.decodeBase64Utf16; other items get only the trim.
            if(isUgcItem()) { //UGC
                this.introduction = StringUtil.decodeBase64Utf16(StringUtil.trimNewlines(source.introduction));
            }else { //非UGC
                this.introduction = StringUtil.trimNewlines(source.introduction);
            }

            // introductionSpanned stays null for a blank introduction, so views must handle null.
            if(!StringUtil.isBlank(this.introduction)){
                this.introductionSpanned = Html.fromHtml(this.introduction);
            }

            this.commentNumber = source.commentNumber;
            this.supportNumber = source.supportNumber;
            this.htmlUrl = source.htmlUrl;
            this.videoMediaId = source.videoMediaId;
            this.isAttention = source.isAttention;
            this.medalList = source.medalRespList;
            this.isOfficial = source.isOfficial;
            this.itemLabel = source.itemLabel;
            // labels stays null when itemLabel is blank. Otherwise each comma-separated piece is
            // kept in order.
            if(!StringUtil.isBlank(this.itemLabel)){
                String[] labelCollection = this.itemLabel.split(",");
                if(labelCollection != null){
                    labels = new ArrayList<String>();
                    for(String label : labelCollection){
                        labels.add(label);
                    }
                }
            }

            this.stock = source.stock;
            this.needCoin = source.needCoin;
            this.needUserLevelSequence = source.needUserLevelSequence;
            this.shoppingMode = source.shoppingMode;
            this.saleMode = source.saleMode;
            this.currentDate = source.currentDate;
            this.startDate = source.startDate;
            this.endDate = source.endDate;

            // Same services and flag key as AllItem: the nickname followed by isUgc, type and
            // typeId, with no separators.
            UserInfoManager userInfoManager = (UserInfoManager)ServiceProxyFactory.getBaseProxy().getService("user_info");
            SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService("support_flag");
            FavoritesFlagManager favoritesFlagManager = (FavoritesFlagManager) ServiceProxyFactory.getBaseProxy().getService("favorite_flag");

            this.isSupported = (source.isSupport == 1);
            this.isCollected = (source.isCollected == 1);

            if (isSupported) {
                supportFlagManager.addSupported(userInfoManager.getNickName() + source.isUgc + source.type + source.typeId);
            } else {
                supportFlagManager.removeSupported(userInfoManager.getNickName() + source.isUgc + source.type + source.typeId);
            }

            // Favorites go to a separate service from supports but use the same key.
            if (isCollected) {
                favoritesFlagManager.addFavorite(userInfoManager.getNickName() + source.isUgc + source.type + source.typeId);
            } else {
                favoritesFlagManager.removeFavorite(userInfoManager.getNickName() + source.isUgc + source.type + source.typeId);
            }

            // Only the current user's own UGC gets a non-zero audit state, matched by comparing
            // userName with the logged-in user's name. Items by others and non-UGC items always
            // count as passed.
            if(isUgcItem()
                    && userName.equals(userInfoManager.getUserName())){
                // auditFlag 0 maps to auditState 1 (in review), 1 maps to 0 (passed) and 2 maps to
                // 2 (rejected); any other value leaves auditState at 0.
                if(source.auditFlag == 0){
                    this.auditState = 1;
                }
                else if(source.auditFlag == 1){
                    this.auditState = 0;
                }
                else if(source.auditFlag == 2){
                    this.auditState = 2;
                }
            }else{
                this.auditState = 0;
            }

            // picLabel is a JSON array of strings, and Gson parses each string into a label
            // request with x/y scales, text and type. Any exception ends parsing silently. Because
            // picTags is created before the loop, it keeps the tags added before the failure, and
            // it stays null if the array itself fails to parse.
            if(isUgcItem() && !TextUtils.isEmpty(source.picLabel)) {
                try {
                    JSONArray labelArray = new JSONArray(source.picLabel);
                    int len = labelArray.length();
                    Gson gson = new Gson();
                    picTags = new ArrayList<TagsImageView.Tag>();
                    for (int i = 0; i < len; i++) {
                        WbMsgUgcItemPictureLabelReq req = gson.fromJson(labelArray.getString(i), WbMsgUgcItemPictureLabelReq.class);
                        if (req != null) {
                            int left, top;
                            // The picture is taken as a square as wide as the screen, so both
                            // dimensions are screenWidth.
                            int imageWidth = screenWidth;
                            int imageHeight = screenWidth;

                            // Tag width grows with the GBK length of its text: labelWidth plus
                            // tinyGap per unit. For example, labelWidth 180, tinyGap 21 and a GBK
                            // length of 4 give 264 px.
                            int realLabelWidth = labelWidth + StringUtil.getGbkLength(req.content) * tinyGap;

                            left = (int) (req.xScale * screenWidth);
                            // A tag that would pass the right edge, with two smallGaps of margin,
                            // is pulled left to end there. For example, screenWidth 1080, smallGap
                            // 36 and xScale 0.9 give left 972; since 972 + 264 + 72 = 1308 > 1080,
                            // left becomes 1080 - 72 - 264 = 744.
                            if (left + realLabelWidth + smallGap * 2 > imageWidth) {
                                left = imageWidth - smallGap * 2 - realLabelWidth;
                            }

                            top = (int) (req.yScale * imageHeight);
                            // Near the bottom the tag is not clamped but moved up by its height
                            // plus one smallGap. For example, yScale 0.95 on 1080 gives 1026; with
                            // labelHeight 90, 1026 + 90 + 36 > 1080, so top becomes 900.
                            if (top + labelHeight + smallGap > imageHeight) {
                                top = top - labelHeight - smallGap;
                            }

                            TagsImageView.Tag labelView = new TagsImageView.Tag();
                            labelView.type = req.type;
                            labelView.leftMargin = left;
                            labelView.topMargin = top;
                            labelView.text = req.content;
                            picTags.add(labelView);
                        }

                    }

                } catch (Throwable tr) {
                }
            }
        }
    }

    public boolean isVideo() {
        return videoFlag == 1;
    }

    public boolean isUgcItem() {
        return isUgc == 1;
    }

    public boolean isAttended() {
        return isAttention == 1;
    }

    /**
     * Also true for other users' items and for non-UGC items, because the constructor sets 0 for
     * them.
     */
    public boolean isAuditPassed() {
        return (auditState == 0);
    }

    public boolean isOfficialItem(){
        return (isOfficial == 1);
    }
}
