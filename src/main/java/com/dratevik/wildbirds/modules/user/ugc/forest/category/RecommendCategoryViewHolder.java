/*
 * Shows one category as a square grid cell with a cover image and a name. The constructor sizes
 * the root to a quarter of the screen width on both sides. bind sets the name and either shows a
 * fixed drawable for id -1 or loads the category's 300x300 CDN image with a placeholder.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgCategoryItemDO;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;

public class RecommendCategoryViewHolder extends BaseViewHolder {

    private ImageView coverView;
    private TextView nameView;

    /**
     * Computed once when the class loads; a 1080-pixel-wide screen gives 270-pixel cells, four per
     * row.
     */
    public static final int ITEM_SIZE = UiUtils.getScreenWidth() / 4;

    private static final UrlUtils.IMG_SIZE IMAGE_SIZE = UrlUtils.IMG_SIZE.SIZE_300x300;

    public RecommendCategoryViewHolder(Context context, View v) {
        super(context, v);
        coverView = (ImageView) view.findViewById(R.id.kU);
        nameView = (TextView) view.findViewById(R.id.kV);
        View root = view.findViewById(R.id.kT);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = ITEM_SIZE;
        lp.height = ITEM_SIZE;
        root.setLayoutParams(lp);
    }

    public void bind(final WbMsgCategoryItemDO item, int position) {
        nameView.setText(item.name);
        // An id of -1 skips image loading; the image is cleared first so a recycled cell does not
        // keep a previous cover.
        if (item.id == -1) {
            coverView.setImageDrawable(null);
            coverView.setBackgroundResource(R.drawable.bD);
        } else {
            // The background is reset here so a recycled cell that last showed the -1 case drops
            // the bD background.
            coverView.setBackgroundResource(R.color.cB);
            loadImage(UrlUtils.getCdnUrl(item.mediaUrl, IMAGE_SIZE)).placeholder(R.drawable.bm).into(coverView);
        }
    }
}
