/*
 * Shows at most eight supporting users' avatars from the list given to setSupportUserItems, which
 * notifies observers so the grid redraws. Each row is inflated once and reuses a
 * DetailSupportViewHolder stored in the view's tag.
 */
package com.dratevik.wildbirds.modules.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportUserItemDO;

import java.util.List;

public class DetailSupportAdapter extends BaseAdapter {

    private Context mContext;
    private List<WbMsgSupportUserItemDO> mSupportUserItems;

    public DetailSupportAdapter(Context context) {
        this.mContext = context;
    }

    public void setSupportUserItems(List<WbMsgSupportUserItemDO> items) {
        this.mSupportUserItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 12 items give 8, 3 give 3, and a null list gives 0.
        int size = mSupportUserItems != null ? mSupportUserItems.size() : 0;

        // 最多显示8个
        return (size <= 8) ? size : 8;
    }

    @Override
    public WbMsgSupportUserItemDO getItem(int position) {
        // Returns null when no list has been set.
        return mSupportUserItems != null ? mSupportUserItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A position past the list returns the given view unbound.
        if (mSupportUserItems != null && position >= mSupportUserItems.size()) {
            return contentView;
        }

        DetailSupportViewHolder holder;

        if (contentView == null) {
            contentView = View.inflate(mContext, R.layout.detail_support_item, null);

            holder = new DetailSupportViewHolder(mContext, contentView);
            contentView.setTag(holder);
        } else {
            holder = (DetailSupportViewHolder) contentView.getTag();
        }

        holder.bind(getItem(position), position);

        return contentView;
    }
}
