/*
 * Connects WBItem rows of the exchange list to MyExchangeListViewHolder. view2Holder creates a
 * holder for each row view and passes it the page key, and bindView unwraps each item's
 * WbMsgExchangeItemDO into that holder.
 */
package com.dratevik.wildbirds.modules.user.exchange;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.modules.user.exchange.api.WbMsgExchangeItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

public class MyExchangeListAdapter extends WbBaseAdapter {

    public MyExchangeListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View v, int position) {
        MyExchangeListViewHolder viewHolder = new MyExchangeListViewHolder(mContext, v);
        viewHolder.setPageKey( getPageKey() );
        return viewHolder;
    }


    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem viewItem,
                            int position) {
        // Holders of any other type are left unbound.
        if(holder instanceof MyExchangeListViewHolder){
            WbMsgExchangeItemDO itemDO = (WbMsgExchangeItemDO)viewItem.getData();
            ((MyExchangeListViewHolder)holder).bind(itemDO, position);
        }

    }

}
