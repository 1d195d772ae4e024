/*
 * Renders one author tile with a cover, avatar, badge, name and title. Unlike the other cards, the
 * tile size comes from the caller through the constructor. Only the avatar is clickable: it
 * reports the action name "avatar" under R.id.oa and the row position under R.id.ob to the
 * caller's listener.
 */
package com.dratevik.wildbirds.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.KolItem;

/**
 * KOL 卡片
 */
public class KolListViewHolder extends BaseViewHolder {
    // 内容布局
    private View containerLayout;
    // 封面图片
    private ImageView coverImage;
    // 用户头像
    private ImageView avatarImage;
    // 官方或达人标识
    private ImageView badgeImage;
    // 用户昵称
    private TextView nameText;
    // 标题
    private TextView titleText;

    /**
     * width and height go straight into the container's LayoutParams, so they are pixels or the
     * MATCH_PARENT / WRAP_CONTENT constants. They stay fixed for this holder.
     */
    public KolListViewHolder(Context context, View convertView, int width, int height, final View.OnClickListener clickListener) {
        super(context, convertView);

        containerLayout = convertView.findViewById(R.id.hH);
        coverImage = (ImageView)convertView.findViewById(R.id.hJ);
        avatarImage = (ImageView)convertView.findViewById(R.id.hF);
        badgeImage = (ImageView)convertView.findViewById(R.id.hG);
        nameText = (TextView)convertView.findViewById(R.id.hI);
        titleText = (TextView)convertView.findViewById(R.id.hK);

        ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        containerLayout.setLayoutParams(params);

        avatarImage.setOnClickListener(clickListener);
        avatarImage.setTag(R.id.oa, "avatar");
    }

    public void bind(final KolItem data, int position, final String tag) {
        // The position is refreshed on each bind because the holder is reused for different rows.
        avatarImage.setTag(R.id.ob, position);

        loadImage(data.coverPicBannerUrl).placeholder(R.drawable.bm).tag((Object) tag).into(coverImage);
        loadImage(data.facePicThumbUrl).placeholder(R.drawable.bk).tag((Object) tag).into(avatarImage);

        // 官方或达人标识
        if (data.isOfficialItem()) {
            // An official item shows the official badge ahead of any medals. An item with medals
            // alone shows the medal badge, and an item with neither has its badge hidden.
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.cK);
        } else if ( data.medalList != null && !data.medalList.isEmpty() ) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.cL);
        } else {
            badgeImage.setVisibility(View.GONE);
        }

        titleText.setText(data.title);
        nameText.setText(data.authorShortName);
    }
}
