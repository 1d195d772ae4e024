/*
 * Shows a topic as a single cover image: the constructor sizes it to the shared content width and
 * height. bind() loads the banner cover with a placeholder and the caller's tag, and records the
 * row position.
 */
package com.dratevik.wildbirds.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.TopicItem;

/**
 * 话题卡片
 */
public class TopicCardViewHolder extends BaseViewHolder {
    // 封面图片
    private ImageView coverImage;
    // 索引位置
    private int position;

    public TopicCardViewHolder(Context context, View convertView) {
        super(context, convertView);

        coverImage = (ImageView)convertView.findViewById(R.id.oV);
        // The size is set once here because it is the same for every topic the holder will show.
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.width = CommonDefine.contentWidth;
        params.height = CommonDefine.contentHeight;
        coverImage.setLayoutParams(params);
    }

    public void bind(final TopicItem data, int position, final String tag) {
        // Records which row this holder currently shows.
        this.position = position;

        loadImage(data.coverPicBannerUrl).placeholder(R.drawable.bm).tag((Object) tag).into(coverImage);
    }
}
