/*
 * Builds the talk list rows: getView inflates a row only when no view is offered for reuse, keeps
 * its TalkListViewHolder in the view's tag, and binds the TalkItem at that position.
 */
package com.dratevik.wildbirds.modules.talk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.TalkItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

/**
 * 话题列表的适配器
 */
public class TalkListAdapter extends WbBaseAdapter {

	public TalkListAdapter(Context context) {
		super(context);
	}

	@Override
	protected WBListBaseAdapter.ViewHolder view2Holder(View convertView, int position) {
		return null;
	}

	@Override
	protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem wbItem, int position) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Positions at or past the data size get no binding and return convertView as given, which
		// may be null.
		if (position < mData.size()) {
			TalkListViewHolder holder;
			if (view == null) {
				view = View.inflate(mContext, R.layout.dj, null);
				holder = new TalkListViewHolder(mContext, view);
				view.setTag(holder);
			} else {
				holder = (TalkListViewHolder) view.getTag();
			}

			TalkItem data = (TalkItem) getItem(position).getData();
			// The adapter's own tag is handed to the holder for its image request.
			holder.bindItem(data, position, getTag());
		}

		return view;
	}

}
