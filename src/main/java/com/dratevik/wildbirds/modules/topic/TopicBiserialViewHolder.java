/*
 * View holder for one row of a two-column grid, where each column shows a cover, a name, and a
 * price with an optional struck-through original price. The constructor fixes the geometry: both
 * containers are cellWidth by cellHeight, covers are cellWidth squares, and names sit below the
 * cover with a top margin of cellWidth plus 3dp. It also stamps each container with its column
 * index (0 left, 1 right) under R.id.oa. bind adds the row position under R.id.ob, so the shared
 * click listener can tell which row and column was tapped.
 */
package com.dratevik.wildbirds.modules.topic;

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
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;

/**
 * 专题瀑布流条目
 */
public class TopicBiserialViewHolder extends BaseViewHolder {

	/**
	 * Static and shared by holders; rebuilt when a holder is given a different cellWidth.
	 */
	private static FrameLayout.LayoutParams imageParams ;
	private static FrameLayout.LayoutParams textParams ;
	/**
	 * Upgraded to 500x500 in the constructor when the screen is at least 1080 pixels wide. The
	 * view lookups below run as field initializers, after super(context, view) returns and before
	 * the constructor body.
	 */
	UrlUtils.IMG_SIZE imgSize = UrlUtils.IMG_SIZE.SIZE_300x300;

	/**
	 * 左侧图片
	 */
	private ImageView leftCover = (ImageView) view.findViewById(R.id.fX);
	/**
	 * 左侧标题
	 */
	private TextView leftName = (TextView) view.findViewById(R.id.gd);
	/**
	 * 左侧价格
	 */
	private TextView leftPrice = (TextView) view.findViewById(R.id.gb);
	/**
	 * 左侧折扣价格
	 */
	private TextView leftDiscountPrice = (TextView) view.findViewById(R.id.fV);
	/**
	 * 右侧图片
	 */
	private ImageView rightCover = (ImageView) view.findViewById(R.id.fY);
	/**
	 * 右侧标题
	 */
	private TextView rightName = (TextView) view.findViewById(R.id.ge);
	/**
	 * 右侧价格
	 */
	private TextView rightPrice = (TextView) view.findViewById(R.id.gc);
	/**
	 * 右侧折扣价格
	 */
	private TextView rightDiscountPrice = (TextView) view.findViewById(R.id.fW);
	/**
	 * 左侧容器
	 */
	private FrameLayout leftContainer;
	/**
	 * 右侧容器
	 */
	private FrameLayout rightContainer;

	/**
	 * cellParams is one instance shared by both containers, so both columns always get the same
	 * size.
	 */
	public TopicBiserialViewHolder(Context context, View view, int cellWidth, int cellHeight, View.OnClickListener onClickListener) {
		super(context, view);

		// 容器
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth,cellHeight);
		leftContainer = (FrameLayout) this.view.findViewById(R.id.fZ);
		leftContainer.setLayoutParams(cellParams);
		// Stored as an Integer; the click listener casts it back and uses 0 for the left item and
		// 1 for the right one.
		leftContainer.setTag(R.id.oa,0); // tag type -- object
		leftContainer.setOnClickListener(onClickListener);
		rightContainer = (FrameLayout) this.view.findViewById(R.id.ga);
		rightContainer.setLayoutParams(cellParams);
		rightContainer.setTag(R.id.oa,1); // tag type -- object
		rightContainer.setOnClickListener(onClickListener);

		// 图片
		if (imageParams == null || imageParams.width != cellWidth)
			imageParams = new FrameLayout.LayoutParams(cellWidth,cellWidth);
		// Covers are square at the cell width, e.g. cellWidth 513 gives a 513x513 image that fills
		// the top of a taller cell.
		leftCover.setLayoutParams(imageParams);
		rightCover.setLayoutParams(imageParams);

		// 文字
		if (textParams == null || textParams.topMargin != cellWidth + UiUtils.dpToPx(3.0F)){
			// The name is pushed below the square cover plus a 3dp gap, e.g. 513 plus 9px (3dp at
			// density 3) gives a margin of 522. The check above rebuilds these params when that
			// sum changes.
			int topMargin = cellWidth + UiUtils.dpToPx(3.0F);
			textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, topMargin, 0, 0);
		}
		leftName.setLayoutParams(textParams);
		rightName.setLayoutParams(textParams);

		if (UiUtils.getScreenWidth() >= 1080){ // 宽屏使用高清图
			imgSize = UrlUtils.IMG_SIZE.SIZE_500x500;
		}
	}

	/**
	 * leftItem must be non-null, as it is dereferenced without a check; rightItem may be null. The
	 * position tags are rewritten on every bind because recycled views still carry the previous
	 * row's position.
	 */
	public void bind(final TopicBiserialUiItem item, int position, String tag) {
		leftContainer.setTag(R.id.ob,position); // tag position -- int
		rightContainer.setTag(R.id.ob,position); // tag position -- int
		loadImage(UrlUtils.getCdnUrl(item.leftItem.titlePicUrl, imgSize))
				.placeholder(R.drawable.bm)
				.tag((Object) tag)
				.into(leftCover);
		leftName.setText(item.leftItem.name);
		// With no discount, the main price field shows the plain price and the second field is
		// hidden. With a discount, the main field shows the discounted price and the second shows
		// the original, struck through.
		if (StringUtil.isBlank(item.leftItem.discountPrice)){
			leftDiscountPrice.setText(item.leftItem.price);
			leftPrice.setVisibility(View.GONE);
		} else {//同时存在
			leftDiscountPrice.setText(item.leftItem.discountPrice);
			leftPrice.setText(item.leftItem.price);
			// OR-ing keeps the paint's existing flags while adding strike-through.
			leftPrice.getPaint().setFlags(leftPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			leftPrice.setVisibility(View.VISIBLE);
		}

		// A row with no right item hides the whole right column and leaves its old content in
		// place.
		if (item.rightItem == null){ // 右侧列不显示
			rightContainer.setVisibility(View.GONE);
		}else{ // 右侧列显示
			rightContainer.setVisibility(View.VISIBLE);
			loadImage(UrlUtils.getCdnUrl(item.rightItem.titlePicUrl,imgSize))
					.placeholder(R.drawable.bm)
					.tag((Object) tag)
					.into(rightCover);
			rightName.setText(item.rightItem.name);
			rightPrice.setText(item.rightItem.price);
			if (StringUtil.isBlank(item.rightItem.discountPrice)){
				rightDiscountPrice.setText(item.rightItem.price);
				rightPrice.setVisibility(View.GONE);
			} else {//同时存在
				rightDiscountPrice.setText(item.rightItem.discountPrice);
				rightPrice.setText(item.rightItem.price);
				rightPrice.getPaint().setFlags(rightPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				rightPrice.setVisibility(View.VISIBLE);
			}

		}
	}

}
