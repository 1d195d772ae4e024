/*
 * Binds one notification message item to a list row: avatar, nickname, official badge or medal,
 * action line, content, relative date and unread dot. The constructor looks up the row views once
 * and attaches the shared click listener to one of them. bind then tags that view with the row
 * position, so the shared listener can tell rows apart. Message ids 7, 8, 11 and 12 are handled as
 * official messages with a fixed avatar and a badge, and the id also decides which texts fill the
 * action and content views.
 */
package com.dratevik.wildbirds.modules.nofity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.notify.WbMsgNotifyMsgItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

public class NotifyMsgViewHolder extends BaseViewHolder {

    /**
     * Carries both the shared click listener and, after each bind, the row position as a tag.
     */
    private View clickView;
    private ImageView faceImage;
    private ImageView medalImage;
    private TextView nickNameText;
    private View officialBadge;
    private TextView messageNameText;
    private TextView contentText;
    private TextView dateText;
    private View unreadDot;

    public NotifyMsgViewHolder(Context context, View view, View.OnClickListener clickListener) {
        super(context, view);

        this.clickView = view.findViewById(R.id.ja);
        this.faceImage = (ImageView) view.findViewById(R.id.iZ);
        this.medalImage = (ImageView) view.findViewById(R.id.jb);
        this.nickNameText = (TextView) view.findViewById(R.id.je);
        this.officialBadge = view.findViewById(R.id.jf);
        this.messageNameText = (TextView) view.findViewById(R.id.jh);
        this.contentText = (TextView) view.findViewById(R.id.jc);
        this.dateText = (TextView) view.findViewById(R.id.jg);
        this.unreadDot = view.findViewById(R.id.jd);

        this.clickView.setOnClickListener(clickListener);
    }

    /**
     * Visibility is set for both outcomes in every branch because the holder is reused for other
     * items, and a view left untouched would keep the previous item's state.
     */
    public void bind(WbMsgNotifyMsgItemDO notifyMsg, int position) {

        // The position is boxed as an Integer under the tag key, so a listener shared by all rows
        // can get the clicked index back from the view.
        this.clickView.setTag(R.id.ob, Integer.valueOf(position));

        // Requests a 100x100 CDN variant of the face picture and shows a placeholder while it
        // loads; for official ids this request is cancelled further down.
        loadImage(UrlUtils.getCdnUrl(
                notifyMsg.notifyFacePicUrl, UrlUtils.IMG_SIZE.SIZE_100x100))
                .placeholder(R.drawable.bk).into(faceImage);

        String nickName = StringUtil.truncateWithEllipsis(notifyMsg.notifyNickName);

        // A blank nickname is replaced by the fixed service name only for ids 7, 8, 11 and 12;
        // other messages keep the blank nickname.
        if (StringUtil.isBlank(nickName)
                && (notifyMsg.notifyMessageId == 7L
                || notifyMsg.notifyMessageId == 8L
                || notifyMsg.notifyMessageId == 11L
                || notifyMsg.notifyMessageId == 12L)) {
            nickName = "野鸟客服";
        }

        nickNameText.setText(nickName);

        // Official ids get the badge and never a medal. For other ids, a generic medal icon shows
        // when medalRespList has at least one entry, whatever that entry holds.
        if (notifyMsg.notifyMessageId == 7L
                || notifyMsg.notifyMessageId == 8L
                || notifyMsg.notifyMessageId == 11L
                || notifyMsg.notifyMessageId == 12L) {
            officialBadge.setVisibility(View.VISIBLE);
            // The face load started above would finish later and cover the fixed drawable.
            picasso.cancelRequest(faceImage);
            faceImage.setImageResource(R.drawable.ft);
            medalImage.setVisibility(View.GONE);
        } else {
            officialBadge.setVisibility(View.GONE);
            if (notifyMsg.medalRespList != null && !notifyMsg.medalRespList.isEmpty()) {
                medalImage.setVisibility(View.VISIBLE);
                medalImage.setImageResource(R.drawable.cL);
            } else {
                medalImage.setVisibility(View.GONE);
            }
        }


        // The id picks the text layout. Ids 1 and 2 show a fixed action line plus the content. Ids
        // 4 and 5 replace the content with fixed like texts. Ids 7, 8 and 9 show the server's
        // message name. Ids 3, 6, 10, 11 and 12 show content only. For id 1, isUgc 1 together with
        // type 1 selects the "commented on your selfie" wording, and any other combination selects
        // the equipment wording.
        if (notifyMsg.notifyMessageId == 1L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.VISIBLE);
            if (notifyMsg.isUgc == 1 && notifyMsg.type == 1) {
                messageNameText.setText("评论了您晒的自拍");
            } else {
                messageNameText.setText("评论了您晒的装备");
            }
        } else if (notifyMsg.notifyMessageId == 2L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.VISIBLE);
            messageNameText.setText("回复了您的评论");
        } else if (notifyMsg.notifyMessageId == 3L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.GONE);
        } else if (notifyMsg.notifyMessageId == 4L) {
            contentText.setText("对您的评论点了赞");
            messageNameText.setVisibility(View.GONE);
        } else if (notifyMsg.notifyMessageId == 5L) {
            contentText.setText("对您的评论回复点了赞");
            messageNameText.setVisibility(View.GONE);
        } else if (notifyMsg.notifyMessageId == 6L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.GONE);
        } else if (notifyMsg.notifyMessageId == 7L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.VISIBLE);
            messageNameText.setText(notifyMsg.notifyMessageName);
        } else if (notifyMsg.notifyMessageId == 8L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.VISIBLE);
            messageNameText.setText(notifyMsg.notifyMessageName);
        } else if (notifyMsg.notifyMessageId == 9L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.VISIBLE);
            messageNameText.setText(notifyMsg.notifyMessageName);
        } else if (notifyMsg.notifyMessageId == 10L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.GONE);
        } else if (notifyMsg.notifyMessageId == 11L
                || notifyMsg.notifyMessageId == 12L) {
            contentText.setText(notifyMsg.content);
            messageNameText.setVisibility(View.GONE);
        }

        dateText.setText(StringUtil.formatRelativeDate(notifyMsg.modifiedDate));

        // isNotified equal to 1 means read and hides the dot; any other value, including 0, shows
        // it.
        if (notifyMsg.isNotified == 1) {
            unreadDot.setVisibility(View.GONE);
        } else {
            unreadDot.setVisibility(View.VISIBLE);
        }
    }
}
