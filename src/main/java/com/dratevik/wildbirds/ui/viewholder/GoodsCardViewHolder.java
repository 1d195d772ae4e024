/*
 * Renders a goods post card with an author row, a square cover carrying picture tags, an optional
 * video marker, the text, and a footer with comment, like and favourite controls. All five
 * clickable areas share one OnClickListener supplied by the caller. Each area holds an action name
 * under R.id.oa, set once in the constructor, and the list position under R.id.ob, refreshed in
 * every bind(), so the listener can tell which control on which row was clicked. The three colours
 * are read once into static fields and shared by every instance.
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
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.ui.view.imagetags.TagsImageView;

/**
 * 好物卡片
 */
public class GoodsCardViewHolder extends BaseViewHolder {
    /**
     * Static, so these colour lookups run once when the class loads rather than once per card.
     * WBApplication's context must therefore exist before this class is first used.
     */
    private static int accentColor = WBApplication.getAppContext().getResources().getColor(R.color.ah);
    private static int textColor = WBApplication.getAppContext().getResources().getColor(R.color.g);
    private static int highlightColor = WBApplication.getAppContext().getResources().getColor(R.color.bY);

    // 底部布局,放评论点赞收藏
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
    private TagsImageView coverImage;
    // 视频标识
    private View statusLayout;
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
    // 收藏
    private View favoritesButton;
    // 收藏状态
    private TextView favoritesText;

    /**
     * Convenience constructor that keeps the footer visible.
     */
    public GoodsCardViewHolder(Context context, View convertView, final View.OnClickListener clickListener) {
        this(context, convertView, clickListener, true);
    }

    /**
     * Sets up everything that doesn't depend on the item: view lookups, cover size, click
     * listeners with their action names, and footer visibility. The footer setting stays fixed for
     * the life of this holder.
     */
    public GoodsCardViewHolder(Context context, View convertView, final View.OnClickListener clickListener, boolean showFooter) {
        super(context, convertView);

        footerLayout = convertView.findViewById(R.id.fw);
        avatarArea = convertView.findViewById(R.id.fi);
        avatarImage = (ImageView)convertView.findViewById(R.id.fh);
        badgeImage = (ImageView)convertView.findViewById(R.id.fj);
        nameText = (TextView)convertView.findViewById(R.id.fp);
        attentionButton = convertView.findViewById(R.id.fg);

        // Forces the cover container to a square, CommonDefine.contentWidth on each side,
        // overriding the size the layout gives it.
        View layout =convertView.findViewById(R.id.fr);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = CommonDefine.contentWidth;
        params.height = CommonDefine.contentWidth;
        layout.setLayoutParams(params);
        coverImage = (TagsImageView)convertView.findViewById(R.id.fq);
        // CENTER_CROP fills the square and trims the overflow, so covers of any aspect ratio fill
        // the box without bars.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        statusLayout = convertView.findViewById(R.id.fx);
        titleText = (TextView)convertView.findViewById(R.id.fv);
        contentText = (TextView)convertView.findViewById(R.id.fm);

        commentButton = convertView.findViewById(R.id.fl);
        commentCountText = (TextView)convertView.findViewById(R.id.fk);
        supportButton = convertView.findViewById(R.id.fu);
        supportCountText = (TextView)convertView.findViewById(R.id.fs);
        supportText = (TextView)convertView.findViewById(R.id.ft);
        favoritesButton = convertView.findViewById(R.id.fo);
        favoritesText = (TextView)convertView.findViewById(R.id.fn);

        // Every clickable area gets the same listener, and only the string stored under R.id.oa
        // tells them apart. A new button needs both the listener and its own action name here.
        avatarArea.setOnClickListener(clickListener);
        avatarArea.setTag(R.id.oa, "avatar");
        attentionButton.setOnClickListener(clickListener);
        attentionButton.setTag(R.id.oa, "attention");
        commentButton.setOnClickListener(clickListener);
        commentButton.setTag(R.id.oa, "comment");
        supportButton.setOnClickListener(clickListener);
        supportButton.setTag(R.id.oa, "support");
        favoritesButton.setOnClickListener(clickListener);
        favoritesButton.setTag(R.id.oa, "favorites");

        if (showFooter) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Positions are written to every clickable view first. Without this, a recycled holder would
     * report the row it showed before. The tag argument is attached to both image requests.
     */
    public void bind(final GoodsItem data, int position, final String tag) {
        avatarArea.setTag(R.id.ob, position);
        attentionButton.setTag(R.id.ob, position);
        commentButton.setTag(R.id.ob, position);
        supportButton.setTag(R.id.ob, position);
        favoritesButton.setTag(R.id.ob, position);

        loadImage(data.facePicThumbUrl)
                .placeholder(R.drawable.bk)
                .tag((Object) tag)
                .into(avatarImage);

        // 官方或达人标识
        if (data.isOfficialItem()) {
            // Official items take precedence over medals: an item that is official and also has
            // medals shows only the official badge. An item with neither has its badge hidden.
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

        // The cover loads into the ImageView inside TagsImageView, and the picture tags are set on
        // the wrapper separately.
        loadImage(data.coverPicBannerUrl)
                .placeholder(R.drawable.bm)
                .tag((Object) tag)
                .into((coverImage.getImageView()));
        // 设置标签
        coverImage.setTags(data.picTags);

        if (data.isVideo()) {
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.GONE);
        }

        titleText.setText(data.title);
        // The introduction is parsed as HTML, so any markup in it is rendered rather than shown as
        // raw text.
        contentText.setText(Html.fromHtml(data.introduction));
        // Counts follow fixed labels; for example, commentNumber 12 shows the comment label, a
        // space, then 12.
        commentCountText.setText("评论 " + data.commentNumber);
        supportCountText.setText("赞 " + data.supportNumber);

        // Like state chooses the text and colour together, and both are reset on every bind for
        // recycled views.
        if (data.isSupported) {
            supportText.setText(R.string.bK);
            supportText.setTextColor(accentColor);
        } else {
            supportText.setText(R.string.bJ);
            supportText.setTextColor(textColor);
        }

        // The favourite state uses the highlight colour where the like state uses the accent
        // colour.
        if (data.isCollected) {
            favoritesText.setText(R.string.aU);
            favoritesText.setTextColor(highlightColor);

        } else {
            favoritesText.setText(R.string.aT);
            favoritesText.setTextColor(textColor);
        }
    }
}
