/*
 * Renders comment rows in a recycled list view. getView inflates one row layout per new view,
 * keeps a CommentListViewHolder in the view's tag and binds the CommentItem at that position.
 * Avatar and support clicks from every row go through one listener into clickedView. clickedView
 * reads the role and position tags the holder set and forwards the event, item and position to the
 * controller through processMessage.
 */
package com.dratevik.wildbirds.modules.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

/**
 * Function:评论列表的Adapter.
 */
public class CommentListAdapter extends WbBaseAdapter {

    /** 点击头像的事件 */
    public static final int EVENT_AVATAR_CLICKED = 1001;
    /** 顶按钮被点击 */
    public static final int EVENT_SUPPORT_CLICKED = 1002;

    /** 点击事件*/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickedView(v);
        }
    };

    public CommentListAdapter(Context clientContext) {
        super(clientContext);
    }

    /**
     * getView below does its own inflation and binding, so these hooks return null and do nothing.
     */
    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View v, int location) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        // For a location at or past mData.size(), convertView is returned unchanged and nothing is
        // bound.
        if (location < mData.size()) {
            CommentListViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.ae, null);
                holder = new CommentListViewHolder(mContext, convertView, mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (CommentListViewHolder) convertView.getTag();
            }

            // Only the last row hides the R.id.ds view; all other rows must set it visible again,
            // because a recycled view may have been hidden earlier.
            if (location == (getCount() - 1)) {
                convertView.findViewById(R.id.ds).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.ds).setVisibility(View.VISIBLE);
            }

            CommentItem data = (CommentItem) getItem(location).getData();

            holder.bind(data, location, getTag());
        }
        return convertView;
    }

    /**
     * The role tag under R.id.oa selects the event, and any other tag value leaves it at -1 and
     * the click is dropped. The position under R.id.ob is rewritten on every bind, so it points at
     * the row's current item.
     */
    final void clickedView(View v) {
        if (mController != null) {
            String eventTag = (String) v.getTag(R.id.oa);
            int event = -1;
            if ("avatar".equals(eventTag)) {
                event = EVENT_AVATAR_CLICKED;
            } else if ("support".equals(eventTag)) {
                event = EVENT_SUPPORT_CLICKED;
            }
            if (event != -1) {
                Object tag = v.getTag(R.id.ob);
                if (tag != null) {
                    int position = (Integer) tag;
                    CommentItem item = (CommentItem) getItem(position).getData();
                    mController.processMessage(event, item, position);
                }
            }
        }
    }

}
