/*
 * Supplies exchange-item rows to a list view and forwards clicks on each row's exchange button to
 * a controller. setItems stores the list and requests a redraw. getView inflates or reuses a row
 * and hands binding to ExchangeGoodViewHolder, giving it the adapter's single click listener. On a
 * click, that listener reads the item and position that bind left on the button as tags and sends
 * them to the controller as EVENT_EXCHANGE_CLICKED. Clicks are ignored until setController has
 * been called.
 */
package com.dratevik.wildbirds.modules.user.exchange.exchange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgExchangeItemDO;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

public class ExchangeGoodAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference as passed to setItems; null is treated as an empty list, so getCount
     * returns 0 and getItem returns null.
     */
    private List<WbMsgExchangeItemDO> mItems;
    IController mController;

    /**
     * Passed as the first argument of processMessage so the controller can tell an exchange click
     * apart from its other messages.
     */
    public static final int EVENT_EXCHANGE_CLICKED = 1001;

    public ExchangeGoodAdapter(Context context) {
        this.mContext = context;
    }

    public void setController(IController controller) {
        this.mController = controller;
    }

    public void setItems(List<WbMsgExchangeItemDO> giftIcons) {
        this.mItems = giftIcons;
        notifyDataSetChanged();
    }

    public List<WbMsgExchangeItemDO> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public WbMsgExchangeItemDO getItem(int position) {
        // No bounds check here; getView checks the position against the list size before calling
        // this.
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns convertView unbound, which may be null. When mItems is
        // null this check is skipped, getItem yields null, and no bind happens.
        if (mItems != null
                && position >= mItems.size()) {
            return convertView;
        }

        ExchangeGoodViewHolder exchangeGoodViewHolder;
        if (convertView == null) {
            // A new row stores its holder as the view tag, so a recycled row takes the else branch
            // and reuses the already looked-up child views.
            convertView = View.inflate(mContext, R.layout.ap, null);
            exchangeGoodViewHolder = new ExchangeGoodViewHolder(mContext, convertView, mOnExchangeClickListener);
            convertView.setTag(exchangeGoodViewHolder);
        } else {
            exchangeGoodViewHolder = (ExchangeGoodViewHolder) convertView.getTag();
        }

        WbMsgExchangeItemDO exchangeItem = getItem(position);
        if (exchangeItem != null) {
            exchangeGoodViewHolder.bind(exchangeItem, position);
        }

        return convertView;
    }

    /**
     * One instance is shared by every row's button, so the row is known only from the tags that
     * bind set on the clicked view.
     */
    private View.OnClickListener mOnExchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController == null) {
                return;
            }

            try {
                // the view holder attaches item and position only to exchangeable items
                Object tag = v.getTag(R.id.jD);
                if (tag != null && tag instanceof WbMsgExchangeItemDO) {
                    WbMsgExchangeItemDO exchangeItem = (WbMsgExchangeItemDO) tag;
                    // bind sets the position tag together with the item tag, so it is present
                    // whenever the item check above passes. Any failure in this block, such as a
                    // cast error, is logged instead of propagating.
                    int position = (Integer) v.getTag(R.id.jF);
                    mController.processMessage(EVENT_EXCHANGE_CLICKED, position, exchangeItem);
                }
            } catch (Throwable t) {
                WBLog.logError(t);
            }
        }
    };
}
