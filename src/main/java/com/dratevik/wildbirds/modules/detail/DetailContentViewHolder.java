/*
 * Binds one detail content item into a row with a text view and a tagged image view, showing one
 * and hiding the other. Type 1 shows the text parsed as HTML. Type 2 sizes the image to the screen
 * width with its aspect ratio kept, loads a CDN-resized URL with a placeholder under the page-key
 * tag, and sets the item's tags on UGC pages. Other types leave the views as they were last bound.
 */
package com.dratevik.wildbirds.modules.detail;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.ui.view.imagetags.TagsImageView;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;

public class DetailContentViewHolder extends BaseViewHolder {

    /**
     * Read once when the class loads, so the value stays fixed for the life of the process.
     */
    private static final int screenWidth = UiUtils.getScreenWidth();
    private static final int textPadding = UiUtils.dpToPx(12.0F);
    private static final int imageMargin = UiUtils.dpToPx(7.0F);
    private static final int imageHeightBase = UiUtils.dpToPx(60.0F);

    private TextView textView;
    private TagsImageView tagsImageView;

    public DetailContentViewHolder(Context context, View view) {
        super(context, view);

        textView = (TextView) view.findViewById(R.id.detail_text);
        tagsImageView = (TagsImageView) view.findViewById(R.id.detail_image);
    }

    public void bind(DetailContentItem item, boolean isUgc, String pageKey) {
        switch (item.type) {
            case 1:
                bindText(item);
                break;
            case 2:
                bindImage(item, isUgc, pageKey);
                break;
        }
    }

    private void bindText(DetailContentItem item) {
        textView.setVisibility(View.VISIBLE);
        tagsImageView.setVisibility(View.GONE);
        //Html字符处理
        textView.setText(Html.fromHtml(item.text));
    }

    private void bindImage(DetailContentItem item, boolean isUgc, String pageKey) {
        textView.setVisibility(View.GONE);
        tagsImageView.setVisibility(View.VISIBLE);

        // 按屏幕宽度等比计算图片高度
        int height = (int) (item.height * 1.0f / item.width * screenWidth);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        // A fresh LayoutParams replaces the layout's own, so this margin is the only one applied.
        params.topMargin = UiUtils.dpToPx(6.0F);
        tagsImageView.setLayoutParams(params);

        // FIT_XY stretches the image into a box that already has its aspect ratio, so it is not
        // distorted.
        tagsImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // 需要进行CDN裁剪
        String url = UrlUtils.getCdnUrl(item.imageUrl,
                UrlUtils.IMG_SIZE.SIZE_700x20000);

        loadImage(url).placeholder(R.drawable.detail_image_default)
                .tag(pageKey)
                .into(tagsImageView.getImageView());

        // Tags are shown only when the adapter was built for UGC content.
        if (isUgc) {
            tagsImageView.setTags(item.tags);
        }

    }
}
