/*
 * Adapts coin mall items into a list where each row holds two items. Each row's views come from
 * CoinMallViewHolder. One shared click listener turns taps into processMessage calls on
 * mController. Each call carries an event code, the flat item index and the tapped CoinMallItem.
 */
package com.dratevik.wildbirds.modules.coinmall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.CoinMallItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

public class CoinMalldapter extends WbBaseAdapter {

    /**
     * Event codes passed as the first argument of processMessage, one per R.id.oa tag value.
     */
    public static final int EVENT_EXCHANGE_CLICKED = 1001;
    public static final int EVENT_SHARE_CLICKED = 1002;
    public static final int EVENT_ITEM_CLICKED = 1003;
    public static final int EVENT_LEVEL_CLICKED = 1004;

    private int width;

    public CoinMalldapter(Context context) {
        super(context);
        // One cell's width is half the screen after subtracting dpToPx(18). For example, a 1080 px
        // screen with dpToPx(18) returning 54 gives (1080 - 54) / 2 = 513.
        width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(18.0F)) / 2;
    }

    /**
     * Row building is done entirely in getView, so these base hooks return null or do nothing.
     */
    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When mData is non-null and position is at or past its size, convertView is returned
        // unchanged, which may be null.
        if (mData != null && position >= mData.size()) {
            return convertView;
        }

        CoinMallViewHolder coinMallViewHolder;
        if (convertView == null) {
            // A new row inflates the layout and builds a holder. The holder is stored as the
            // view's tag so recycled views reuse their looked-up children.
            convertView = View.inflate(mContext, R.layout.ab, null);
            coinMallViewHolder = new CoinMallViewHolder(mContext, convertView, width, mOnClickListener);
            coinMallViewHolder.setPageKey(getPageKey());
            convertView.setTag(coinMallViewHolder);
        } else {
            coinMallViewHolder = (CoinMallViewHolder) convertView.getTag();
        }

        List<WBItem> itemList = getItems(position);

        if (itemList != null) {
            // The first entry fills the left cell and the second the right. A missing entry
            // becomes null, which hides that cell.
            CoinMallItem left = itemList.size() > 0 ? (CoinMallItem)itemList.get(0).getData() : null;
            CoinMallItem right = itemList.size() > 1 ? (CoinMallItem)itemList.get(1).getData() : null;
            coinMallViewHolder.bindItems(left, right, position);
        }

        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mController != null) {
                try {
                    // Only the four known tag strings produce an event. Any other non-null tag
                    // returns without a message, and a null tag does nothing.
                    String tag = (String) view.getTag(R.id.oa);
                    if (tag != null) {
                        int messageId = -1;
                        if ("exchange".equals(tag)) {
                            messageId = EVENT_EXCHANGE_CLICKED;
                        } else if ("share".equals(tag)) {
                            messageId = EVENT_SHARE_CLICKED;
                        } else if ("item".equals(tag)) {
                            messageId = EVENT_ITEM_CLICKED;
                        } else if ("level".equals(tag)) {
                            messageId = EVENT_LEVEL_CLICKED;
                        } else {
                            return;
                        }
                        // R.id.ob holds the flat index set by bindItems. A click on an empty
                        // index, or any exception such as a failed cast, is caught and logged, so
                        // no message is sent.
                        int position = (Integer)view.getTag(R.id.ob);
                        WBItem item = getItem(position);
                        if (item != null && item.getData() != null) {
                            CoinMallItem coinMallItem = (CoinMallItem)item.getData();
                            mController.processMessage(messageId, position, coinMallItem);
                        }
                    }
                } catch (Throwable e) {
                    WBLog.logException(e);
                }
            }
        }
    };

}
