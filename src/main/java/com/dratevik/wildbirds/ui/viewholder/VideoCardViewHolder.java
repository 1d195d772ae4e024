/*
 * Renders a video card with a fixed-size cover, a play marker, the duration, the text, a
 * comment/like/share footer and a tag cloud of labels. Footer clicks go to the caller's listener
 * with action names under R.id.oa and the position under R.id.ob. Tag clicks go to a separate
 * listener, which must be set with setTagItemClickListener before bind(). bind() hands the
 * listener's current value to the tag cloud, so a later change doesn't reach a card already bound.
 * Unlike the other cards, the colours are instance fields and are read again for every holder.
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
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudAdapter;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.IconFontTextView;
import com.dratevik.wildbirds.utils.UrlUtils;

/**
 * 视频卡片
 */
public class VideoCardViewHolder extends BaseViewHolder {
    /**
     * Instance fields, so each holder looks up these colours when it is constructed.
     */
    private int accentColor = WBApplication.getAppContext().getResources().getColor(R.color.ah);
    private int textColor = WBApplication.getAppContext().getResources().getColor(R.color.g);

    /**
     * Null until setTagItemClickListener is called; bind() passes the tag cloud whatever this
     * holds at that moment.
     */
    private TagCloudLayout.OnTagItemClickListener tagItemClickListener;

    // 封面图片
    private ImageView coverImage;
    // 播放布局
    private View playLayout;
    // 播放时长
    private IconFontTextView playCountText;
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

    // 云标签
    private TagCloudLayout tagCloudLayout;

    public VideoCardViewHolder(Context context, View convertView, final View.OnClickListener clickListener) {
        super(context, convertView);

        // The container, not the cover ImageView itself, is sized to contentWidth by
        // contentHeight.
        View layout = convertView.findViewById(R.id.rw);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = CommonDefine.contentWidth;
        params.height = CommonDefine.contentHeight;
        layout.setLayoutParams(params);
        coverImage = (ImageView)convertView.findViewById(R.id.rv);
        playLayout = convertView.findViewById(R.id.ru);
        playCountText = (IconFontTextView)convertView.findViewById(R.id.rC);
        titleText = (TextView)convertView.findViewById(R.id.rB);
        contentText = (TextView)convertView.findViewById(R.id.rt);

        commentButton = convertView.findViewById(R.id.rs);
        commentCountText = (TextView)convertView.findViewById(R.id.rr);
        supportButton = convertView.findViewById(R.id.rA);
        supportCountText = (TextView)convertView.findViewById(R.id.ry);
        supportText = (TextView)convertView.findViewById(R.id.rz);
        shareButton = convertView.findViewById(R.id.rx);

        tagCloudLayout = (TagCloudLayout)convertView.findViewById(R.id.nZ);

        commentButton.setOnClickListener(clickListener);
        commentButton.setTag(R.id.oa, "comment");
        supportButton.setOnClickListener(clickListener);
        supportButton.setTag(R.id.oa, "support");
        shareButton.setOnClickListener(clickListener);
        shareButton.setTag(R.id.oa, "share");
    }

    public void bind(final VideoItem data, int position, final String tag) {
        commentButton.setTag(R.id.ob, position);
        supportButton.setTag(R.id.ob, position);
        shareButton.setTag(R.id.ob, position);
        // The share button also carries the cover ImageView under R.id.nY, so the listener can
        // reach this card's image.
        shareButton.setTag(R.id.nY, coverImage);

        // The play marker is shown only for type 8; every other type hides it.
        if (data.type == 8) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }

        // The cover URL goes through UrlUtils.getCdnUrl with size SIZE_20000x400 before the image
        // is loaded.
        loadImage(UrlUtils.getCdnUrl(data.videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400))
                .placeholder(R.drawable.bm)
                .tag((Object) tag)
                .into(coverImage);

        titleText.setText(data.title);
        // The duration line is the cc string resource, a space, then durationText.
        playCountText.setText(context.getString(R.string.cc) + " " + data.durationText);
        contentText.setText(Html.fromHtml(data.introduction));
        commentCountText.setText("评论 " + data.commentNumber);
        supportCountText.setText("赞 " + data.supportNumber);

        if (data.isSupported) {
            supportText.setText(R.string.bK);
            supportText.setTextColor(accentColor);
        } else {
            supportText.setText(R.string.bJ);
            supportText.setTextColor(textColor);
        }

        // Any non-null labels list, even an empty one, shows the cloud and gets a new
        // TagCloudAdapter on each bind. A null list only hides the cloud and leaves the earlier
        // adapter and listener attached.
        if (data.labels != null) {
            tagCloudLayout.setVisibility(View.VISIBLE);
            tagCloudLayout.setAdapter(new TagCloudAdapter(context, data.labels));
            tagCloudLayout.setOnItemClickListener(tagItemClickListener);
        } else {
            tagCloudLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect on the next bind(), not on cards already bound.
     */
    public void setTagItemClickListener(TagCloudLayout.OnTagItemClickListener tagItemClickListener) {
        this.tagItemClickListener = tagItemClickListener;
    }
}
