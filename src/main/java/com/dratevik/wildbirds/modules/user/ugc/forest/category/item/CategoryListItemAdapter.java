/*
 * Shows goods cards for a category and turns taps on card buttons into controller messages. Each
 * GoodsCardViewHolder gets the shared click listener and the page key. On a tap, the listener
 * reads the row position and an action string from the tapped view's tags, fetches the item again
 * and sends one of three event codes. Taps are dropped while no controller is set.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.item;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.GoodsCardViewHolder;

/**
 * Goods cards of a category; comment, support and favorite taps go to the controller as
 * 1000, 1001 and 1002 with (item, position).
 */
public class CategoryListItemAdapter extends WbBaseAdapter {
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = 1001;
    public static final int EVENT_FAVORITE_CLICKED = 1002;

    public CategoryListItemAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        // All holders share the one mOnClickListener, which reads tags ob and oa from whichever
        // view was clicked.
        GoodsCardViewHolder holder = new GoodsCardViewHolder(mContext, view, mOnClickListener);
        holder.setPageKey(getPageKey());
        return holder;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof GoodsCardViewHolder) {
            ((GoodsCardViewHolder) holder).bind((GoodsItem) item.getData(), position, getTag());
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController == null) {
                return;
            }
            try {
                // The position is read from the view's tag at click time; the position given to
                // view2Holder is not used.
                int position = (Integer) v.getTag(R.id.ob);
                String action = (String) v.getTag(R.id.oa);
                // The item is looked up in the adapter at click time, so the message carries what
                // that position holds now.
                GoodsItem item = (GoodsItem) getItem(position).getData();
                if (item == null || action == null) {
                    return;
                }
                // Any action string other than these three is ignored.
                if ("comment".equals(action)) {
                    mController.processMessage(EVENT_COMMENT_CLICKED, item, position);
                } else if ("support".equals(action)) {
                    mController.processMessage(EVENT_SUPPORT_CLICKED, item, position);
                } else if ("favorites".equals(action)) {
                    mController.processMessage(EVENT_FAVORITE_CLICKED, item, position);
                }
            } catch (Throwable e) {
                // 忽略
            }
        }
    };
}
