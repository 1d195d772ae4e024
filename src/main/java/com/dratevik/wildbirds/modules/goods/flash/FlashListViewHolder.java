/*
 * Holds the views of one flash-sale row and fills them from a FlashItem. The constructor looks up
 * every child view once. bind then sets the image, the texts, the sold-out overlay, the coin-cost
 * row and a three-state buy button. Every property bind touches is set on both sides of each
 * condition, so a row recycled from another item keeps no stale visibility, text or colour.
 */
package com.dratevik.wildbirds.modules.goods.flash;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.FlashItem;

public class FlashListViewHolder extends BaseViewHolder {
	// 布局文件中各Views
	private ImageView productImage;
	private ImageView overlayImage;
	private TextView titleView;
	private TextView priceView;
	private TextView descView;
	private TextView oldPriceView;

	private TextView buttonView; // 抢购按钮

	private TextView costView;
	private View            costLayout;

	/**
	 * 构造函数，一定要调用母类的构造函数
	 * @param context
	 * @param itemView
	 */
	public FlashListViewHolder(Context context, View itemView) {
		super(context, itemView);

		this.productImage = (ImageView) itemView
				.findViewById(R.id.et);
		this.overlayImage = (ImageView) itemView.findViewById(R.id.ex);
		this.titleView = (TextView) itemView.findViewById(R.id.ev);
		this.priceView = (TextView) itemView.findViewById(R.id.er);
		this.descView = (TextView) itemView.findViewById(R.id.ew);
		this.oldPriceView = (TextView) itemView.findViewById(R.id.es);
		this.buttonView = (TextView) itemView.findViewById(R.id.eo);
		this.costView = (TextView) itemView.findViewById(R.id.eq);
		this.costLayout = itemView.findViewById(R.id.ep);
	}

	public void bind(FlashItem item, int position) {
		this.loadImage(item.titlePicLargeUrl).placeholder(R.drawable.bm).into(this.productImage);
		// The overlay is hidden only when stock remains and saleStatus is not 2. Zero stock shows
		// it whatever the status.
		if (item.stock > 0
				&& item.saleStatus != 2) {
			this.overlayImage.setVisibility(View.GONE);
		} else {
			this.overlayImage.setVisibility(View.VISIBLE);
		}
		this.titleView.setText(item.itemTitle);
		this.priceView.setText(item.itemIntroduction);
		this.descView.setText(item.discountPriceYuan);
		this.oldPriceView.setText(item.discountPriceCent);

		// The cost row appears only for a positive needCoin; for example, 30 puts 30 into the cost
		// text. Zero or a negative value hides the row.
		if (item.needCoin > 0) {
		    this.costLayout.setVisibility(View.VISIBLE);
			this.costView.setText("需消耗" + item.needCoin + "金币");
		} else {
		    this.costLayout.setVisibility(View.GONE);
		}
		// Status 0 with stock gives the buyable style. Status 1 shows the start time whatever the
		// stock. Everything else, including status 0 with zero stock, falls into the sold-out
		// style.
		if (item.saleStatus == 0
				&& item.stock > 0) {
			// 设置为可抢购
			this.buttonView.setText("马上抢");
			// The buyable and sold-out states use 14 dip text, while the not-yet-started state
			// uses 13 dip.
			this.buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			this.buttonView.setTextColor(this.context.getResources().getColor(R.color.cK));
			this.buttonView
					.setBackgroundResource(R.drawable.aF);
		} else if (item.saleStatus == 1) {
			// 时间未到
			this.buttonView.setText(item.formattedStartDate
					+ "开抢");
			this.buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			this.buttonView.setTextColor(this.context.getResources().getColor(R.color.g));
			this.buttonView.setBackgroundColor(this.context.getResources()
					.getColor(R.color.cB));
		} else {
			// 已抢完
			this.buttonView.setText("已抢完");
			this.buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			this.buttonView.setTextColor(this.context.getResources().getColor(R.color.g));
			this.buttonView.setBackgroundColor(this.context.getResources()
					.getColor(R.color.cB));
		}
	}

}
