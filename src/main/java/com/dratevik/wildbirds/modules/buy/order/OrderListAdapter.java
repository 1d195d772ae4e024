/*
 * Builds the rows of the order list. getView inflates a row layout once, stores an
 * OrderListViewHolder in the view's tag so recycled views reuse it, and binds each position's
 * OrderItem through that holder; the base class's view2Holder and bindView hooks are bypassed.
 */
package com.dratevik.wildbirds.modules.buy.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.OrderItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

/**
 * 订单列表adapter
 */
public class OrderListAdapter extends WbBaseAdapter {

	public OrderListAdapter(Context context) {
		super(context);
	}

	@Override
	protected WBListBaseAdapter.ViewHolder view2Holder(View view, int type) {
		return null;
	}

	@Override
	protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
		// not used
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// When position is not below mData.size(), convertView is returned unchanged, which may be
		// null.
		if (position < mData.size()) {
			OrderListViewHolder holder;
			if (view == null) {
				view = View.inflate(mContext, R.layout.cf, null);
				holder = new OrderListViewHolder(mContext, view);
				view.setTag(holder);
			} else {
				holder = (OrderListViewHolder) view.getTag();
			}

			WBItem item = getItem(position);
			// The cast assumes every item in mData wraps an OrderItem, which OrderListBusiness
			// produces.
			holder.bindItem((OrderItem) item.getData(), position);
		}

		return view;
	}
}
