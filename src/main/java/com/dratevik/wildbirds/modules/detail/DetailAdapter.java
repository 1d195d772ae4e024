/*
 * Renders detail content rows with DetailContentViewHolder, doing inflation and binding in getView
 * itself rather than through the base adapter's holder hooks. Each row is inflated once, its
 * holder is stored in the view's tag, and the holder is reused on recycling. Every bind receives
 * the adapter's UGC flag and tag.
 */
package com.dratevik.wildbirds.modules.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

public class DetailAdapter extends WbBaseAdapter {

    private boolean mIsUgc;

    public DetailAdapter(Context context, boolean isUgc) {
        super(context);
        this.mIsUgc = isUgc;
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A position at or past the data size returns convertView untouched, which may be null.
        if (position < mData.size()) {
            DetailContentViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.detail_content_item, null);

                holder = new DetailContentViewHolder(mContext, convertView);
                // The page key is set only when a holder is created; the tag passed to bind is the
                // adapter's getTag value.
                holder.setPageKey(getPageKey());
                convertView.setTag(holder);
            } else {
                holder = (DetailContentViewHolder) convertView.getTag();
            }

            // Set on every bind because recycled rows keep their previous visibility; for example,
            // with 5 items only position 4 shows the divider.
            if (position == (getCount() - 1)) {
                // 最后一项显示分隔条
                convertView.findViewById(R.id.detail_divider).setVisibility(View.VISIBLE);
            } else {
                // 其余隐藏分隔条
                convertView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
            }

            // Each item's data must be a DetailContentItem, otherwise the cast throws.
            holder.bind(((DetailContentItem) getItem(position).getData()),
                    mIsUgc,
                    getTag());
        }

        return convertView;
    }

}
