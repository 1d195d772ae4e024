/*
 * Supplies task rows to a list view. setTaskItems stores the list and requests a redraw. getView
 * reuses or inflates a row, keeps a TaskViewHolder in the view's tag, and shows the row divider on
 * every row except the last. It then binds the task item through the holder.
 */
package com.dratevik.wildbirds.modules.user.exchange.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Context mContext;
    private List<WbMsgTaskItemDO> mTaskItems;
    public TaskAdapter(Context context) {
        this.mContext = context;
    }

    public void setTaskItems(List<WbMsgTaskItemDO> items) {
        this.mTaskItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTaskItems != null ? mTaskItems.size() : 0;
    }

    @Override
    public WbMsgTaskItemDO getItem(int position) {
        // Positions at or beyond the size yield null instead of throwing, and a null list also
        // yields null.
        return mTaskItems != null && mTaskItems.size() > position ? mTaskItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns convertView unbound, which may be null.
        if (mTaskItems != null && position >= mTaskItems.size()) {
            return convertView;
        }
        return getTaskItemView(convertView, position);
    }

    private View getTaskItemView(View convertView, int position) {
        TaskViewHolder taskViewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ca, null);
            taskViewHolder = new TaskViewHolder(mContext, convertView);
            convertView.setTag(taskViewHolder);
        } else {
            taskViewHolder = (TaskViewHolder) convertView.getTag();
        }

        // With 5 items, position 4 hides divider R.id.cp. The else branch shows it again because a
        // recycled view may have been the last row earlier.
        if (position == getCount()-1) {
            View dividerView = convertView.findViewById(R.id.cp);
            dividerView.setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.cp).setVisibility(View.VISIBLE);
        }

        WbMsgTaskItemDO taskItem = getItem(position);
        if (taskItem != null) {
            taskViewHolder.bind(taskItem, position);
        }

        return convertView;
    }
}
