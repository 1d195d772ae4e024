/*
 * List adapter for flash-sale rows that overrides getView directly. It inflates a row layout,
 * keeps a FlashListViewHolder in the row's tag, and binds the FlashItem carried by each WBItem.
 */
package com.dratevik.wildbirds.modules.goods.flash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.FlashItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

public class FlashListAdapter extends WbBaseAdapter {


    public FlashListAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View convertView,
            int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder tag, WBItem item, int position) {
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Positions at or past mData's size skip binding and return convertView unchanged, which
        // may be null.
        if (pos < mData.size()) {
            FlashListViewHolder holder;
            // A holder is created only for a newly inflated row, so the page key is set once per
            // row; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.aP, null);
                holder = new FlashListViewHolder(this.mContext, convertView);
                holder.setPageKey(getPageKey());
                convertView.setTag(holder);
            } else {
                holder = (FlashListViewHolder) convertView.getTag();
            }
            WBItem wbItem = this.getItem(pos);
            // The cast assumes every WBItem here carries a FlashItem; any other data type throws
            // ClassCastException.
            FlashItem item = (FlashItem) wbItem.getData();
            holder.bind(item, pos);
        }
        return convertView;
    }
}
