/*
 * List adapter for user rows that show an avatar, a badge, a nickname and counts. It inflates its
 * own row layout and binds each row's user data through FansAttentionViewHolder.
 */
package com.dratevik.wildbirds.modules.user.fansattention;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

public class FansAttentionAdapter extends WbBaseAdapter {


    public FansAttentionAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

    }

    /**
     * Rows are built only for positions inside mData; beyond that, the given convertView is
     * returned as it is. A recycled row keeps its holder in the view tag, so inflation and view
     * lookups happen once for each row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mData.size()) {
            FansAttentionViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.aI, null);
                holder = new FansAttentionViewHolder(mContext, convertView);
                convertView.setTag(holder);
            } else {
                holder = (FansAttentionViewHolder) convertView.getTag();
            }
            int dividerVisibility = View.VISIBLE;
            // The divider is hidden only on the last row and set back to visible on the others,
            // since a recycled row may have been the last one before.
            if (position == getCount() - 1) {
                dividerVisibility = View.GONE;
            }
            convertView.findViewById(R.id.ds).setVisibility(dividerVisibility);
            holder.bind((WbMsgUserItemDO) getItem(position).getData(), position);
        }
        return convertView;
    }
}
