/*
 * Binds one list row that shows two coin mall items side by side, a left cell and a right cell.
 * The constructor sizes both cells and registers one shared click listener on each clickable view.
 * Each of those views gets an R.id.oa tag naming the kind of click: item, exchange, share or
 * level. bindItems later stores the flat item index under R.id.ob and fills text, image and
 * visibility from each CoinMallItem. A null item hides its cell, so a final row with an odd item
 * count shows only the left cell.
 */
package com.dratevik.wildbirds.modules.coinmall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.CoinMallItem;

public class CoinMallViewHolder extends BaseViewHolder {

    private View leftItemView;
    private View leftImageFrame;
    private ImageView leftImage;
    private TextView leftLevelView;
    private View leftShareButton;
    private TextView leftTitle;
    private TextView leftExchangeButton;
    private TextView leftStock;
    private TextView leftTime;

    private View rightItemView;
    private View rightImageFrame;
    private ImageView rightImage;
    private TextView rightLevelView;
    private View rightShareButton;
    private TextView rightTitle;
    private TextView rightExchangeButton;
    private TextView rightStock;
    private TextView rightTime;

    /**
     * width is the pixel width of one cell; it comes from the adapter.
     */
    public CoinMallViewHolder(Context context, View view, int width, View.OnClickListener onClickListener) {
        super(context, view);
        leftItemView = view.findViewById(R.id.ba);
        leftImageFrame = view.findViewById(R.id.bc);
        leftImage = (ImageView) view.findViewById(R.id.bb);
        leftLevelView = (TextView) view.findViewById(R.id.aZ);
        leftShareButton = view.findViewById(R.id.bd);
        leftTitle = (TextView) view.findViewById(R.id.bg);
        leftExchangeButton = (TextView) view.findViewById(R.id.aY);
        leftStock = (TextView) view.findViewById(R.id.be);
        leftTime = (TextView) view.findViewById(R.id.bf);

        rightItemView = view.findViewById(R.id.bj);
        rightImageFrame = view.findViewById(R.id.bl);
        rightImage = (ImageView) view.findViewById(R.id.bk);
        rightLevelView = (TextView) view.findViewById(R.id.bi);
        rightShareButton = view.findViewById(R.id.bm);
        rightTitle = (TextView) view.findViewById(R.id.bp);
        rightExchangeButton = (TextView) view.findViewById(R.id.bh);
        rightStock = (TextView) view.findViewById(R.id.bn);
        rightTime = (TextView) view.findViewById(R.id.bo);

        //set widths for the two item
        {
            // Sets both cells to the given width, and makes both image frames square, width by
            // width, so images line up across rows.
            ViewGroup.LayoutParams lp = leftItemView.getLayoutParams();
            lp.width = width;
            leftItemView.setLayoutParams(lp);

            lp = rightItemView.getLayoutParams();
            lp.width = width;
            rightItemView.setLayoutParams(lp);

            lp = leftImageFrame.getLayoutParams();
            lp.width = width;
            lp.height = width;
            leftImageFrame.setLayoutParams(lp);

            lp = rightImageFrame.getLayoutParams();
            lp.width = width;
            lp.height = width;
            rightImageFrame.setLayoutParams(lp);
        }

        {
            // These string tags are the only thing the click listener reads to choose the event
            // type. A new clickable view needs a tag here and a matching branch in the listener.
            leftItemView.setTag(R.id.oa, "item");
            leftItemView.setOnClickListener(onClickListener);

            rightItemView.setTag(R.id.oa, "item");
            rightItemView.setOnClickListener(onClickListener);

            leftExchangeButton.setTag(R.id.oa, "exchange");
            leftExchangeButton.setOnClickListener(onClickListener);

            rightExchangeButton.setTag(R.id.oa, "exchange");
            rightExchangeButton.setOnClickListener(onClickListener);

            leftShareButton.setTag(R.id.oa, "share");
            leftShareButton.setOnClickListener(onClickListener);

            rightShareButton.setTag(R.id.oa, "share");
            rightShareButton.setOnClickListener(onClickListener);

            leftLevelView.setTag(R.id.oa, "level");
            leftLevelView.setOnClickListener(onClickListener);

            rightLevelView.setTag(R.id.oa, "level");
            rightLevelView.setOnClickListener(onClickListener);
        }
    }

    /**
     * index is the row position. Cell indexes are index * 2 and index * 2 + 1, so row 3 maps to
     * items 6 and 7. The listener passes that value to getItem.
     */
    public void bindItems(CoinMallItem left, CoinMallItem right, int index) {
        {
            // Tags are set before the null check, so a hidden right cell still carries index * 2 +
            // 1.
            leftItemView.setTag(R.id.ob, index * 2);
            rightItemView.setTag(R.id.ob, index * 2 + 1);

            leftExchangeButton.setTag(R.id.ob, index * 2);
            rightExchangeButton.setTag(R.id.ob, index * 2 + 1);

            leftShareButton.setTag(R.id.ob, index * 2);
            rightShareButton.setTag(R.id.ob, index * 2 + 1);

            leftLevelView.setTag(R.id.ob, index * 2);
            rightLevelView.setTag(R.id.ob, index * 2 + 1);
        }
        if (left == null) {
            leftItemView.setVisibility(View.GONE);
        } else {
            leftItemView.setVisibility(View.VISIBLE);
            loadImage(left.mediaUrl).placeholder(R.drawable.bm).into(leftImage);
            // The level badge shows only when needUserLevelSequence is greater than 1, so a value
            // of 1 or 0 hides it.
            if (left.needUserLevelSequence > 1) {
                leftLevelView.setVisibility(View.VISIBLE);
                leftLevelView.setText(left.levelDescription);
            } else {
                leftLevelView.setVisibility(View.GONE);
            }
            leftTitle.setText(left.name);
            // Order matters. An exchanged item shows the exchanged label. Finished or out-of-stock
            // items show their coin price on the aw background. An item that needs a share the
            // user has not done gets the share hint. Only the last two cases use the av
            // background.
            if (left.isExchanged()) {
                leftExchangeButton.setText("已兑换");
                leftExchangeButton.setBackgroundResource(R.drawable.aw);
            } else if (left.isFinished()) {
                leftExchangeButton.setText(left.needCoin + "金币");
                leftExchangeButton.setBackgroundResource(R.drawable.aw);
            } else if (left.stock <= 0) {
                leftExchangeButton.setText(left.needCoin + "金币");
                leftExchangeButton.setBackgroundResource(R.drawable.aw);
            } else if (left.isNeedShared == 1 && !left.isShared()) {
                leftExchangeButton.setText(left.needCoin + "金币, 需分享");
                leftExchangeButton.setBackgroundResource(R.drawable.av);
            } else {
                leftExchangeButton.setText(left.needCoin + "金币");
                leftExchangeButton.setBackgroundResource(R.drawable.av);
            }
            // Stock text shows the sold-out label when stock is 0 or less, or when the exchange
            // has finished. Otherwise it shows the remaining count.
            if (left.stock <= 0) {
                leftStock.setText("已抢光");
            } else if (left.isFinished()) {
                leftStock.setText("已抢光");
            } else {
                leftStock.setText("库存 " + left.stock);
            }
            if (!left.isStarted()) {
                // Keeps the text before the last colon, so a value ending in ":00" loses that
                // part. exchangeStartDate must contain a colon: with none, lastIndexOf gives -1
                // and substring throws.
                String time = left.exchangeStartDate.substring(0, left.exchangeStartDate.lastIndexOf(":"));
                leftTime.setText(time + "开始");
            } else if (left.isFinished()) {
                leftTime.setText("已结束");
            } else if (left.stock <= 0) {
                leftTime.setText("已结束");
            } else {
                leftTime.setText("兑换中");
            }
        }

        if (right == null) {
            rightItemView.setVisibility(View.GONE);
        } else {
            rightItemView.setVisibility(View.VISIBLE);
            loadImage(right.mediaUrl).placeholder(R.drawable.bm).into(rightImage);
            // Same rules as the left cell. Any change to the display logic has to be made in both
            // branches.
            if (right.needUserLevelSequence > 1) {
                rightLevelView.setVisibility(View.VISIBLE);
                rightLevelView.setText(right.levelDescription);
            } else {
                rightLevelView.setVisibility(View.GONE);
            }
            rightTitle.setText(right.name);
            if (right.isExchanged()) {
                rightExchangeButton.setText("已兑换");
                rightExchangeButton.setBackgroundResource(R.drawable.aw);
            } else if (right.isFinished()) {
                rightExchangeButton.setText(right.needCoin + "金币");
                rightExchangeButton.setBackgroundResource(R.drawable.aw);
            } else if (right.stock <= 0) {
                rightExchangeButton.setText(right.needCoin + "金币");
                rightExchangeButton.setBackgroundResource(R.drawable.aw);
            } else if (right.isNeedShared == 1 && !right.isShared()) {
                rightExchangeButton.setText(right.needCoin + "金币, 需分享");
                rightExchangeButton.setBackgroundResource(R.drawable.av);
            } else {
                rightExchangeButton.setText(right.needCoin + "金币");
                rightExchangeButton.setBackgroundResource(R.drawable.av);
            }
            if (right.stock <= 0) {
                rightStock.setText("已抢光");
            } else if (right.isFinished()) {
                rightStock.setText("已抢光");
            } else {
                rightStock.setText("库存 " + right.stock);
            }
            if (!right.isStarted()) {
                String time = right.exchangeStartDate.substring(0, right.exchangeStartDate.lastIndexOf(":"));
                rightTime.setText(time + "开始");
            } else if (right.isFinished()) {
                rightTime.setText("已结束");
            } else if (right.stock <= 0) {
                rightTime.setText("已结束");
            } else {
                rightTime.setText("兑换中");
            }
        }
    }

}
