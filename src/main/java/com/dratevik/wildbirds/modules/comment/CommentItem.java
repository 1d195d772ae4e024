/*
 * Holds one comment row for display, copied field by field from a WbMsgCommentItemDO response
 * object. The copying constructor also decodes the content and records the item's support state in
 * the shared SupportFlagManager service, using a key built from the viewer's nickname, the comment
 * id and the author's user name. The no-argument constructor leaves every field at its default for
 * callers that fill the fields directly, as the sample-data builder in CommentListBusiness does.
 */
package com.dratevik.wildbirds.modules.comment;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.comment.WbMsgCommentItemDO;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.List;

/**
 * @Description 评论Item对象，由WbMsgCommentItemDO构造
 */
public class CommentItem {

    public long commentInfoId;

    public long userId;

    public String userName;

    public String nickName;

    public String facePicUrl;

    public String coverPicUrl;

    public String commentDate;

    public String content;

    public long supportNumber;

    public boolean isSupport;

    /**
     * 个性签名
     */
    public String personSignature;

    /**
     * 回复用户id
     */
    public long replyUserId;

    /**
     * 回复用户昵称
     */
    public String replyNickName;

    /**
     * 勋章列表
     */
    public List<WbMsgMedalItemDO> medals;

    public CommentItem() {
    }

    public CommentItem(WbMsgCommentItemDO wmcido) {
        super();
        this.commentInfoId = wmcido.commentInfoId;
        this.userId = wmcido.userId;
        this.userName = wmcido.userName;
        this.nickName = wmcido.nickName;
        this.facePicUrl = wmcido.facePicUrl;
        this.commentDate = wmcido.commentDate;
        // Content is the only field that is transformed; all other fields are copied as received.
        this.content = StringUtil.decodeBase64Utf16(wmcido.content);
        this.supportNumber = wmcido.supportNumber;
        // The response carries support as an int. Only 1 maps to true; 0 or any other value maps
        // to false.
        this.isSupport = wmcido.isSupport == 1;
        this.coverPicUrl = wmcido.coverPicUrl;
        this.personSignature = wmcido.personSignature;
        this.replyUserId = wmcido.replyUserId;
        this.replyNickName = wmcido.replyNickName;
        this.medals = wmcido.medalRespList;

        // Both services are looked up by string key for every item built, so they must be
        // registered before any response is parsed.
        UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService(
                "user_info");
        SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory
                .getBaseProxy().getService("support_flag");

        // The key is a plain concatenation: viewer nickname "a", comment id 12 and user name "b"
        // give "a12b". Supported items are added under that key and unsupported ones are removed,
        // so the manager tracks the latest server state.
        if (this.isSupport) {
            supportFlagManager.addOpposed(userInfoManager.getNickName() + this.commentInfoId
                    + this.userName);
        } else {
            supportFlagManager.removeOpposed(userInfoManager.getNickName() + this.commentInfoId
                    + this.userName);
        }
    }

}
