/*
 * Renders a feed post card with the same author row, badge rules, counts and shared-listener
 * tagging as the goods card. It differs in having a fixed-size cover without picture tags, a share
 * button in place of favourites, and an optional ribbon. The three constructors chain: the ribbon
 * defaults to hidden and the footer to shown, and both are fixed at construction. bind() refreshes
 * the per-row data, including the list position under R.id.ob on every clickable view.
 */
package com.dratevik.wildbirds.ui.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.InformationItem;

/**
 * 动态卡片
 */
public class InformationCardViewHolder extends BaseViewHolder {
    /**
     * Read once when the class loads, from the application context, and shared by all instances.
     */
    private static int accentColor = WBApplication.getAppContext().getResources().getColor(R.color.ah);
    private static int textColor = WBApplication.getAppContext().getResources().getColor(R.color.g);
    private static int highlightColor = WBApplication.getAppContext().getResources().getColor(R.color.bY);

    // 底部布局,放评论点赞
    private View footerLayout;

    // 用户布局
    private View avatarArea;
    // 用户头像
    private ImageView avatarImage;
    // 官方或达人标识
    private ImageView badgeImage;
    // 用户昵称
    private TextView nameText;
    // 关注按钮
    private View attentionButton;

    // 封面图片
    private ImageView coverImage;
    /**
     * Shown or hidden once in the constructor from showRibbon; bind() never changes it.
     */
    private View ribbonLayout;
    // 标题
    private TextView titleText;
    // 内容
    private TextView contentText;

    // 评论
    private View commentButton;
    // 评论数
    private TextView commentCountText;
    // 点赞
    private View supportButton;
    // 点赞数
    private TextView supportCountText;
    // 点赞状态
    private TextView supportText;
    // 分享按钮
    private View shareButton;

    /**
     * Defaults to no ribbon and a visible footer.
     */
    public InformationCardViewHolder(Context context, View convertView, final View.OnClickListener clickListener) {
        this(context, convertView, clickListener, false);
    }

    /**
     * Keeps the footer visible and leaves only the ribbon choice to the caller.
     */
    public InformationCardViewHolder(Context context, View convertView, final View.OnClickListener clickListener, boolean showRibbon) {
        this(context, convertView, clickListener, showRibbon, true);
    }

    public InformationCardViewHolder(Context context, View convertView, final View.OnClickListener clickListener, boolean showRibbon,
                                     boolean showFooter) {
        super(context, convertView);

        footerLayout = convertView.findViewById(R.id.hc);
        avatarArea = convertView.findViewById(R.id.gP);
        avatarImage = (ImageView)convertView.findViewById(R.id.gO);
        badgeImage = (ImageView)convertView.findViewById(R.id.gQ);
        nameText = (TextView)convertView.findViewById(R.id.gV);
        attentionButton = convertView.findViewById(R.id.gN);

        // Sizes the cover to CommonDefine.contentWidth by contentHeight, so every card gives its
        // cover the same box whatever the image's own size.
        coverImage = (ImageView)convertView.findViewById(R.id.gW);
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.width = CommonDefine.contentWidth;
        params.height = CommonDefine.contentHeight;
        coverImage.setLayoutParams(params);
        ribbonLayout = convertView.findViewById(R.id.gU);
        titleText = (TextView)convertView.findViewById(R.id.hb);
        contentText = (TextView)convertView.findViewById(R.id.gT);

        commentButton = convertView.findViewById(R.id.gS);
        commentCountText = (TextView)convertView.findViewById(R.id.gR);
        supportButton = convertView.findViewById(R.id.ha);
        supportCountText = (TextView)convertView.findViewById(R.id.gY);
        supportText = (TextView)convertView.findViewById(R.id.gZ);
        shareButton = convertView.findViewById(R.id.gX);

        // Action names under R.id.oa are set once here, and the shared listener reads them to tell
        // the clicks apart.
        avatarArea.setOnClickListener(clickListener);
        avatarArea.setTag(R.id.oa, "avatar");
        attentionButton.setOnClickListener(clickListener);
        attentionButton.setTag(R.id.oa, "attention");
        commentButton.setOnClickListener(clickListener);
        commentButton.setTag(R.id.oa, "comment");
        supportButton.setOnClickListener(clickListener);
        supportButton.setTag(R.id.oa, "support");
        shareButton.setOnClickListener(clickListener);
        shareButton.setTag(R.id.oa, "share");

        if (showRibbon) {
            ribbonLayout.setVisibility(View.VISIBLE);
        } else {
            ribbonLayout.setVisibility(View.GONE);
        }

        if (showFooter) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    public void bind(final InformationItem data, int position, final String tag) {
        avatarArea.setTag(R.id.ob, position);
        attentionButton.setTag(R.id.ob, position);
        commentButton.setTag(R.id.ob, position);
        supportButton.setTag(R.id.ob, position);
        shareButton.setTag(R.id.ob, position);
        // The share button also carries this card's cover ImageView under R.id.nY, so the click
        // listener can reach the image shown on the card that was shared.
        shareButton.setTag(R.id.nY, coverImage);

        // The avatar shows a placeholder while it loads, and its request carries the caller's tag.
        loadImage(data.facePicThumbUrl).placeholder(R.drawable.bk).tag((Object) tag).into(avatarImage);

        // 官方或达人标识
        if (data.isOfficialItem()) {
            // An official item shows the official badge even if it also has medals; an item with
            // medals alone shows the medal badge, and otherwise the badge is hidden.
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.cK);
        } else if ( data.medalList != null && !data.medalList.isEmpty() ) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.cL);
        } else {
            badgeImage.setVisibility(View.GONE);
        }

        nameText.setText(data.authorShortName);
        // Authors the user already follows get no follow button.
        if (data.isAttended()) {
            attentionButton.setVisibility(View.GONE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
        }

        loadImage(data.coverPicBannerUrl).placeholder(R.drawable.bm).tag((Object) tag).into(coverImage);

        titleText.setText(data.title);
        // The introduction is parsed as HTML, so its markup renders.
        contentText.setText(Html.fromHtml(data.introduction));
        commentCountText.setText("评论 " + data.commentNumber);
        supportCountText.setText("赞 " + data.supportNumber);

        // Like text and colour are reset together on every bind, so a recycled card doesn't keep
        // the old state.
        if (data.isSupported) {
            supportText.setText(R.string.bK);
            supportText.setTextColor(accentColor);
        } else {
            supportText.setText(R.string.bJ);
            supportText.setTextColor(textColor);
        }
    }
}
