package com.dratevik.wildbirds.modules.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

/**
 * Holds the views of one comment row and fills them from a CommentItem, for both the list adapter
 * and the header controller. The constructor attaches the caller's click listener to the avatar
 * and support views and tags them "avatar" and "support" under R.id.oa. bind adds the row position
 * under R.id.ob, so one listener can tell which control and which row were tapped. bind also loads
 * the avatar, shows a medal icon, escapes the comment text with an optional reply prefix, and
 * colors the support label by state.
 */
public class CommentListViewHolder extends BaseViewHolder {

    private View avatarView;
    private ImageView avatarImage;
    private ImageView medalIcon;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private View supportView;
    private TextView supportText;
    private TextView supportCountText;

    public CommentListViewHolder(Context context, View rootView, View.OnClickListener onClickListener) {
        super(context, rootView);
        avatarView = rootView.findViewById(R.id.bw);
        avatarImage = (ImageView) rootView.findViewById(R.id.bv);
        medalIcon = (ImageView) rootView.findViewById(R.id.bx);
        nameText = (TextView) rootView.findViewById(R.id.bz);
        timeText = (TextView) rootView.findViewById(R.id.bD);
        contentText = (TextView) rootView.findViewById(R.id.by);
        supportView = rootView.findViewById(R.id.bB);
        supportText = (TextView) rootView.findViewById(R.id.bA);
        supportCountText = (TextView) rootView.findViewById(R.id.bC);

        avatarView.setOnClickListener(onClickListener);
        avatarView.setTag(R.id.oa, "avatar");
        supportView.setOnClickListener(onClickListener);
        supportView.setTag(R.id.oa, "support");
    }

    public void bind(CommentItem data, int location, String parentCode) {

        // Positions are rewritten on every bind because recycled rows are reused for different
        // items.
        avatarView.setTag(R.id.ob, location);
        supportView.setTag(R.id.ob, location);

        // The avatar is requested through the CDN helper at 100x100 size, with a placeholder shown
        // until it loads.
        loadImage(UrlUtils.getCdnUrl(data.facePicUrl, UrlUtils.IMG_SIZE.SIZE_100x100)).placeholder(R.drawable.bk)
                .into(avatarImage);
        // One fixed medal drawable is shown for any non-empty medal list, whatever the medals are.
        if (data.medals != null && !data.medals.isEmpty()) {
            medalIcon.setVisibility(View.VISIBLE);
            medalIcon.setImageResource(R.drawable.cL);
        } else {
            medalIcon.setVisibility(View.GONE);
        }

        nameText.setText(StringUtil.truncateWithEllipsis(data.nickName));
        timeText.setText(data.commentDate);
        // Escaping makes markup in user text show literally, for example "a<b" becomes "a&lt;b".
        String content = TextUtils.htmlEncode(data.content);
        // The reply prefix is built as HTML. The user text is escaped, and the whole string is
        // passed through Html.fromHtml.
        if (!StringUtil.isBlank(data.replyNickName)) {
            // For reply nickname "Ann" and content "hi", this shows a grey "回复", then "Ann" in
            // red, then a grey ": " followed by "hi".
            content = "<font color=#999999>回复</font>" + "<font color=#ef150e>"
                    + TextUtils.htmlEncode(StringUtil.truncateWithEllipsis(data.replyNickName)) + "</font><font color=#999999>: "
                    + "</font>" + content;
        }
        contentText.setText(Html.fromHtml(content));

        // The color must be set in both branches, because a recycled row may still carry the other
        // state's color.
        if (data.isSupport) {
            supportText.setTextColor(context.getResources().getColor(R.color.ah));
        } else {
            supportText.setTextColor(context.getResources().getColor(R.color.r));
        }
        supportCountText.setText(String.valueOf(data.supportNumber));
    }

}
