/*
 * Binds one list row of two goods cells, left ("main") and right ("sub"), each with an image, a
 * title, a current price and an optional struck-through original price. The constructor sizes both
 * cells from the adapter's width and height, tags each with its side (0 left, 1 right) and
 * attaches the adapter's click listener. bindItem then writes the row position tag and fills or
 * hides each side, relying on the views looked up in the constructor.
 */
package com.dratevik.wildbirds.modules.goods;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.BiserialGoodsUiItem;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

public class GoodsBiserialViewHolder extends BaseViewHolder {
	private ImageView mainImage;
	private ImageView subImage;
	private TextView mainTitle;
	private TextView subTitle;
	private TextView mainOldPrice;
	private TextView subOldPrice;
	private TextView mainPrice;
	private TextView subPrice;
	private FrameLayout mainContainer;
	private FrameLayout subContainer;
	/**
	 * These are static, so every holder shares them. They are rebuilt when a holder gets a width
	 * other than the one they were built from.
	 */
	private static FrameLayout.LayoutParams textLayoutParams;
	private static FrameLayout.LayoutParams imageLayoutParams;

	public GoodsBiserialViewHolder(Context context,  View rootView, int width,
			int height, View.OnClickListener clickListener) {
		super(context, rootView);
		mainImage = (ImageView) rootView.findViewById(R.id.fX);
		mainTitle = (TextView) rootView.findViewById(R.id.gd);
		mainOldPrice = (TextView) rootView.findViewById(R.id.gb);
		mainPrice = (TextView) rootView.findViewById(R.id.fV);
		subImage = (ImageView) rootView.findViewById(R.id.fY);
		subTitle = (TextView) rootView.findViewById(R.id.ge);
		subOldPrice = (TextView) rootView.findViewById(R.id.gc);
		subPrice = (TextView) rootView.findViewById(R.id.fW);

		// One params object is set on both containers, so both cells get the same width and
		// height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);

		mainContainer = (FrameLayout) rootView.findViewById(R.id.fZ);
		mainContainer.setLayoutParams(params);
		mainContainer.setTag(R.id.oa, 0);
		mainContainer.setOnClickListener(clickListener);

		subContainer = (FrameLayout) rootView.findViewById(R.id.ga);
		subContainer.setLayoutParams(params);
		subContainer.setTag(R.id.oa, 1);
		subContainer.setOnClickListener(clickListener);

		// Images are square, width by width, and fill the top of each cell.
		if (null ==imageLayoutParams || imageLayoutParams.width != width) {
			imageLayoutParams = new FrameLayout.LayoutParams(width, width);
		}
		mainImage.setLayoutParams(imageLayoutParams);
		subImage.setLayoutParams(imageLayoutParams);

		// Titles sit 3dp below the square image inside the FrameLayout: with a width of 513 and
		// 3dp = 9px, the top margin is 522px. The rebuild check compares this margin, not the
		// width.
		if (null == textLayoutParams
				|| textLayoutParams.topMargin != UiUtils.dpToPx(3.0F) + width) {
			int textHeight = UiUtils.dpToPx(3.0F);
			textHeight += width;
			textLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textLayoutParams.setMargins(0, textHeight, 0, 0);
		}

		mainTitle.setLayoutParams(textLayoutParams);
		subTitle.setLayoutParams(textLayoutParams);
	}

	public void bindItem(BiserialGoodsUiItem item, int position, String tag) {
		// Both containers carry the row position so the adapter's listener can find the clicked
		// BiserialGoodsUiItem; item must be non-null here.
		mainContainer.setTag(R.id.ob, position);
		subContainer.setTag(R.id.ob, position);

		// A null item on either side (an odd count, or a skipped item) hides that whole cell. It is
		// made visible again on the next bind.
		if (item.left == null) {
			// INVISIBLE keeps the left cell's space so the right cell stays in its column, while a
			// missing right cell uses GONE and takes no space.
			mainContainer.setVisibility(View.INVISIBLE);
		} else {
			mainContainer.setVisibility(View.VISIBLE);
			// The adapter's tag is attached to the image request, and a placeholder drawable shows
			// while it loads.
			loadImage(item.left.titlePicLargeUrl)
			.placeholder(R.drawable.bm).tag((Object) tag)
					.into(mainImage);
			mainTitle.setText(item.left.name);

			// With no discount only price is shown; otherwise the discount price becomes the main
			// price and price is shown struck through.
			if (StringUtil.isBlank(item.left.discountPrice)) {
				mainPrice.setText(item.left.price);
				mainOldPrice.setVisibility(View.GONE);
			} else {
				mainPrice.setText(item.left.discountPrice);
				mainOldPrice.setText(item.left.price);
				mainOldPrice.setVisibility(View.VISIBLE);
				mainOldPrice.setPaintFlags(mainOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}

		if (item.right == null) {
			subContainer.setVisibility(View.GONE);
		} else {
			subContainer.setVisibility(View.VISIBLE);
			loadImage(item.right.titlePicLargeUrl)
			.placeholder(R.drawable.bm).tag((Object) tag)
					.into(subImage);
			subTitle.setText(item.right.name);

			subOldPrice.setText(item.right.price);
			if (StringUtil.isBlank(item.right.discountPrice)) {
				subPrice.setText(item.right.price);
				subOldPrice.setVisibility(View.GONE);
			} else {
				subPrice.setText(item.right.discountPrice);
				subOldPrice.setText(item.right.price);
				subOldPrice.setVisibility(View.VISIBLE);
				subOldPrice.setPaintFlags(subOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}

}
