/*
 * Renders each private message row and turns avatar-area clicks into controller messages. getView
 * inflates or recycles a row whose PrivateMsgViewHolder is kept in the view tag, hides the
 * separator on the last row, and binds the item. The holder stores the row position on its click
 * area. clickedView reads that position back, looks up the item, and calls the controller's
 * processMessage with EVENT_AVATAR_CLICKED, the item and the position.
 */
package com.dratevik.wildbirds.modules.user.privatemsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.modules.common.api.user.privatemsg.WbMsgPrivateMsgItemDO;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 私信列表适配器
 */
public class PrivateMsgAdapter extends WbBaseAdapter {

    // 点击头像事件
    public static final int EVENT_AVATAR_CLICKED = 1001;

    // 头像点击监听
    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener instance is shared by every row holder, so the row is identified only
            // by the position stored on the clicked view.
            clickedView(v, EVENT_AVATAR_CLICKED);
        }
    };

    public PrivateMsgAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int viewType) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem wbItem, int position) {

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A position beyond the data is returned unchanged without binding.
        if (position >= mData.size()) {
            return view;
        }
        PrivateMsgViewHolder holder = null;
        if (view == null) {
            // A new row is inflated only when there is no view to recycle; a recycled view already
            // carries its holder in its tag.
            view = View.inflate(mContext, R.layout.cb, null);
            holder = new PrivateMsgViewHolder(mContext, view, mOnAvatarClickListener);
            view.setTag(holder);
        } else {
            holder = (PrivateMsgViewHolder) view.getTag();
        }

        // 分割线
        if (position == getCount() - 1) {
            // The separator is hidden for the last row and shown again otherwise, because recycled
            // rows keep whatever visibility they had before.
            View separateView = view.findViewById(R.id.ds);
            separateView.setVisibility(View.GONE);
        } else {
            View separateView = view.findViewById(R.id.ds);
            separateView.setVisibility(View.VISIBLE);
        }

        // Every WBItem in this list is expected to hold a WbMsgPrivateMsgItemDO.
        holder.bindData((WbMsgPrivateMsgItemDO) getItem(position).getData(), position);
        return view;
    }

    /**
     * Any failure, such as a missing position tag failing to unbox or a wrong data type, is logged
     * rather than thrown into the click handler.
     */
    final void clickedView(View view, int action) {
        try {
            if (mController != null) {
                // 获得view的position
                int position = (Integer) view.getTag(R.id.ob);
                // The position comes from the tag that PrivateMsgViewHolder.bindData sets under
                // R.id.ob.
                WBItem wbItem = getItem(position);
                if (wbItem == null) {
                    return;
                }

                WbMsgPrivateMsgItemDO item = (WbMsgPrivateMsgItemDO) wbItem.getData();
                if (item == null) {
                    return;
                }

                // 触发controller反应
                mController.processMessage(action, item, position);
            }
        } catch (Throwable e) {
            // Without a controller the click is ignored.
            WBLog.logException(e);
        }
    }
}
