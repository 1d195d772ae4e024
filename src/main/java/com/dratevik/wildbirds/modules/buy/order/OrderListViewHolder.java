/*
 * Fills one order row with a thumbnail, the item's title and a status label whose text and colour
 * depend on item.status: 0 is unpaid or timed out, 1 is paid with the amount, 2 is closed and 3 is
 * refunded. Statuses outside 0 to 3 set neither text nor colour.
 */
package com.dratevik.wildbirds.modules.buy.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.OrderItem;

/**
 * 订单列表holder
 */
public class OrderListViewHolder extends BaseViewHolder {
	private ImageView mIconIv;
	private TextView mTitleTv;
	private TextView mStatusTv;

	public OrderListViewHolder(Context context, View vg) {
		super(context, vg);
		
		mIconIv = (ImageView) view.findViewById(R.id.jB);
		mTitleTv = (TextView) view.findViewById(R.id.jD);
		mStatusTv = (TextView) view.findViewById(R.id.jC);
	}
	
	public void bindItem(OrderItem item, int position) {
		// The thumbnail is loaded through the base class's loadImage with a placeholder shown
		// until it arrives.
		loadImage(item.titlePicThumbUrl)
			.placeholder(R.drawable.bm).into(mIconIv);
		
		mTitleTv.setText(item.itemTitle);

		if (item.status == 0) {
			// 没有支付
			if (item.isPayTimeout == 1) {
				// 已超时
				mStatusTv.setText("已超时");
				mStatusTv.setTextColor(context.getResources().getColor(R.color.t));
			} else {
				mStatusTv.setText("未支付");
				mStatusTv.setTextColor(context.getResources().getColor(R.color.ah));
			}
		} else if (item.status == 1) {
			// 支付成功
			String text = "已支付" + item.priceYuan + "." + item.priceCents + "元";
			// For example, priceYuan 12, priceCents 50 and coin 3 produce "已支付12.50元 金币3"; the
			// coin part is appended only when coin is above 0.
			if (item.coin > 0) {
				text += " 金币" + item.coin;
			}
			
			mStatusTv.setText(text);
			mStatusTv.setTextColor(context.getResources().getColor(R.color.t));
		} else if (item.status == 2) {
			// 支付关闭
			mStatusTv.setText("已关闭");
			mStatusTv.setTextColor(context.getResources().getColor(R.color.t));
		} else if (item.status == 3) {
			// 退款
			mStatusTv.setText("已退款");
			mStatusTv.setTextColor(context.getResources().getColor(R.color.t));
		}
	}
}
