/*
 * Shows a web link card as one cover image. The constructor sizes it to the shared content width
 * and height, and bind() loads the item's banner cover with a placeholder and the caller's tag.
 */
package com.dratevik.wildbirds.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.WebItem;

/**
 * 网页卡片
 */
public class WebCardViewHolder extends BaseViewHolder {
    // 封面图片
    private ImageView coverImage;

    public WebCardViewHolder(Context context, View convertView) {
        super(context, convertView);

        coverImage = (ImageView)convertView.findViewById(R.id.rN);
        // The size is set once in the constructor, since it is the same for every item bound
        // later.
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.width = CommonDefine.contentWidth;
        params.height = CommonDefine.contentHeight;
        coverImage.setLayoutParams(params);
    }

    public void bind(final WebItem data, int position, final String tag) {
        loadImage(data.coverPicBannerUrl).placeholder(R.drawable.bm).tag((Object) tag).into(coverImage);
    }
}
