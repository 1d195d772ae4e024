/*
 * Renders notification rows in a list and turns avatar taps into controller events. getView
 * inflates a row, attaches one NotifyMsgViewHolder to it with the avatar click listener, reuses
 * that holder for recycled rows and binds the item data. The holder-based view2Holder and bindView
 * hooks are left empty. An avatar tap goes through clickedView, which reads the position tagged on
 * the tapped view, looks up the item and passes its data with EVENT_AVATAR_CLICKED to the
 * controller.
 */
package com.dratevik.wildbirds.modules.nofity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.modules.common.api.notify.WbMsgNotifyMsgItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.WBLog;

public class NotifyMsgAdapter
        extends WbBaseAdapter {

    /**
     * Event code sent to the controller for avatar taps; NotifyMsgListActivity handles it in
     * processMessageDelegate.
     */
    final public static int EVENT_AVATAR_CLICKED = 1001;

    public NotifyMsgAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int type) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Positions past the data size return the recycled view unchanged, or null when there is
        // none.
        if (position < mData.size()) {
            NotifyMsgViewHolder holder = null;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.cb, null);
                holder = new NotifyMsgViewHolder(mContext, view, mOnAvatarClickListener);
                view.setTag(holder);
            } else {
                // A recycled view is assumed to carry the holder set when it was first inflated.
                holder = (NotifyMsgViewHolder) view.getTag();
            }

            // Hides the ds view on the last row only. The else branch shows it again, because a
            // recycled view may arrive hidden.
            if (position == getCount() - 1) {
                view.findViewById(R.id.ds).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ds).setVisibility(View.VISIBLE);
            }

            final WBItem item = getItem(position);
            WbMsgNotifyMsgItemDO data = (WbMsgNotifyMsgItemDO) item.getData();
            holder.bind(data, position);
        }

        return view;
    }

    /**
     * Any failure, such as a missing or non-Integer position tag, is logged and the event is
     * dropped; a null item or null data is skipped silently.
     */
    final void clickedView(View view, int eventCode)
    {
        try {
            if (mController != null)
            {
                // The position comes from the R.id.ob tag on the tapped view, not from the list,
                // so the tag must match the row's current position.
                int position = (Integer) view.getTag(R.id.ob);
                WBItem item = getItem(position);
                if(null != item) {
                    WbMsgNotifyMsgItemDO data = (WbMsgNotifyMsgItemDO)item.getData();
                    if(null != data) {
                        mController.processMessage(eventCode, data, position);
                    }
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
    }

    /**
     * One listener is shared by every row's holder; the row is told apart only by the tapped
     * view's tag.
     */
    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clickedView(v, EVENT_AVATAR_CLICKED);
        }
    };

}
