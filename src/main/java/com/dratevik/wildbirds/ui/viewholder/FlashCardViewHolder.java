/*
 * Binds one flash-sale item to a card: the constructor looks up the child views once, and bind()
 * fills them from a RecommendFlashItem each time the card is reused. Stock and saleState together
 * decide both the sold-out badge and the action button. saleState 0 with stock left shows the grab
 * label, saleState 1 shows the start time, and anything else shows the sold-out label. The
 * constructor must run before bind(), since bind() writes to the looked-up views without checking
 * them.
 */
package com.dratevik.wildbirds.ui.viewholder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.RecommendFlashItem;
import com.dratevik.wildbirds.utils.StringUtil;

public class FlashCardViewHolder extends BaseViewHolder {
    // 商品图
    private ImageView cover;
    // 是否抢完了
    private ImageView badge;
    // 商品标题
    private TextView title;
    // 商品介绍
    private TextView description;

    // 价格
    private TextView subtitle;
    // 状态
    private TextView actionText;
    // 金币价格
    private TextView coinsText;
    // 金币布局
    private View coinsLayout;

    /**
     * Finds each child view once, so bind() can run many times on a recycled convertView without
     * searching the view tree again.
     */
    public FlashCardViewHolder(Context context, View convertView) {
        super(context, convertView);

        cover = (ImageView)convertView.findViewById(R.id.et);
        badge = (ImageView)convertView.findViewById(R.id.ex);
        title = (TextView) convertView.findViewById(R.id.ev);
        description = (TextView) convertView.findViewById(R.id.er);
        subtitle = (TextView) convertView.findViewById(R.id.eu);
        actionText = (TextView)convertView.findViewById(R.id.eo);
        coinsText = (TextView)convertView.findViewById(R.id.eq);
        coinsLayout = convertView.findViewById(R.id.ep);
    }

    public void bind(final RecommendFlashItem data, int position) {
        loadImage(data.coverPicUrl)
                .placeholder(R.drawable.bm)
                .into(cover);
        // The badge is hidden only when stock is positive and saleState is not 2; for example,
        // stock 0 or saleState 2 each show it. Both branches set visibility, so a recycled view
        // never keeps the previous item's badge.
        if (data.stock > 0 && data.saleState != 2) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
        }

        title.setText(data.title);
        description.setText(data.introduction);

        // 价格
        if (StringUtil.isBlank(data.discountPriceText)) {
            // A blank discount text falls back to the regular price text, so a discounted price is
            // shown whenever one is present.
            subtitle.setText(data.priceText);
        } else {
            subtitle.setText(data.discountPriceText);
        }

        // The coin row appears only for a positive needCoin; for example, 50 renders "50" followed
        // by the coin label, while 0 or a negative value hides the whole row.
        if(data.needCoin > 0) {
            coinsLayout.setVisibility(View.VISIBLE);
            coinsText.setText(data.needCoin+"金币");
        } else {
            coinsLayout.setVisibility(View.GONE);
        }

        // saleState 0 with stock above zero is the purchasable state. saleState 1 shows
        // displayTime before the start label at 13dp. Every other case falls through to the
        // sold-out label, including saleState 0 with stock 0. Text, size, colour and background
        // are set in each branch so that nothing carries over from the item this recycled view
        // showed before.
        if (data.saleState == 0 && data.stock > 0) {
            actionText.setText("马上抢");
            actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            actionText.setTextColor(context.getResources().getColor(R.color.cK));
            actionText.setBackgroundResource(R.drawable.aF);
        } else {
            if (data.saleState == 1) {
                actionText.setText(data.displayTime+"开抢");
                actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                actionText.setTextColor(context.getResources().getColor(R.color.g));
                actionText.setBackgroundResource(R.color.cB);
            } else {
                actionText.setText("已抢完");
                actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                actionText.setTextColor(context.getResources().getColor(R.color.g));
                actionText.setBackgroundResource(R.color.cB);
            }
        }
    }
}
