/*
 * Shows one supporting user's avatar as a circle sized so that eight fit across the screen,
 * loading a 100x100 CDN image with a default placeholder.
 */
package com.dratevik.wildbirds.modules.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportUserItemDO;
import com.dratevik.wildbirds.ui.widget.roundedimage.RoundedImageView;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;

public class DetailSupportViewHolder extends BaseViewHolder {

    /**
     * Example: on a 1080px screen with 3 pixels per dp, 6dp is 18 and 8dp is 24, so (1080 − 18×4 −
     * 24×7) / 8 = 840 / 8 = 105px.
     */
    private static final int avatarSize = (UiUtils.getScreenWidth() - UiUtils
            .dpToPx(6.0F) * 4
            - UiUtils.dpToPx(8.0F) * 7) / 8;

    private RoundedImageView avatarView;

    public DetailSupportViewHolder(Context context, View view) {
        super(context, view);
        avatarView = (RoundedImageView) view.findViewById(R.id.support_avatar);

        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.width = avatarSize;
        params.height = avatarSize;
        avatarView.setLayoutParams(params);

        // A radius of half the side turns the square view into a circle.
        avatarView.setCornerRadius(avatarSize / 2);
    }

    public void bind(WbMsgSupportUserItemDO item, int position) {
        // item must be non-null; the adapter passes getItem, which is null only when no list was
        // set.
        String url = UrlUtils.getCdnUrl(item.facePicUrl,
                UrlUtils.IMG_SIZE.SIZE_100x100);

        loadImage(url).placeholder(R.drawable.avatar_default).into(avatarView);
    }
}
