/*
 * Adapter for the geek list: getView inflates or reuses a row and binds its GeekItem through
 * GeekAllItemViewHolder. Every row shares one click listener that turns taps into the event ids
 * below.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

public class GeekAllItemAdapter extends WbBaseAdapter {
	
	/**
	 * These ids are what ItemClickListener sends to the controller and what
	 * GeekAllItemActivity.processMessageDelegate switches on.
	 */
	public static final int EVENT_AVATAR_CICKED = 1001;//头像点击
	public static final int EVENT_ATTENTION_CICKED = 1002;//关注点击
	public static final int EVENT_IMG1_CICKED = 1003;//img1点击
	public static final int EVENT_IMG2_CICKED = 1004;//img2点击
	public static final int EVENT_IMG3_CICKED = 1005;//img3点击
	
	public GeekAllItemAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or past mData.size() returns convertView as given, unbound.
		if(position < mData.size()) {
			GeekAllItemViewHolder holder = null;
			// A new row stores its holder as the view's tag, so a recycled convertView brings its
			// holder back without new lookups.
			if(convertView == null) {
				convertView = View.inflate(mContext, R.layout.aV, null);
				holder = new GeekAllItemViewHolder(mContext, convertView, mOnClickListener);
				holder.setPageKey(getPageKey());
				convertView.setTag(holder);
			} else {
				holder = (GeekAllItemViewHolder)convertView.getTag();
			}
			WBItem wbItem = getItem(position);
			GeekItem data = (GeekItem)wbItem.getData();
			holder.bindItem(data, position, getTag());
		}
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new ItemClickListener(this);
	
	/**
	 * Row creation and binding happen in getView above, so these hooks are not used for this list.
	 */
	@Override
	protected WBListBaseAdapter.ViewHolder view2Holder(View contentView, int viewType) {
		return null;
	}
	
	@Override
	protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem wbItem, int position) {
		
	}
}
