/*
 * Turns a list of task items into rows, reusing each recycled row and its TaskViewHolder through
 * the view tag and hiding the divider on the final row. The whole list is replaced through
 * setTaskItems, and a null list counts as empty.
 */
package com.dratevik.wildbirds.modules.user.task;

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

    public TaskAdapter(Context context){
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to that list show
     * up on the next redraw.
     */
    public void setTaskItems(List<WbMsgTaskItemDO> items){
        mTaskItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTaskItems == null ? 0 : mTaskItems.size();
    }

    @Override
    public WbMsgTaskItemDO getItem(int i) {
        // Returns null rather than throwing for a negative or out-of-range index, or when the list
        // is null or empty; the activity's click listener relies on this.
        if(i < 0 || mTaskItems == null || mTaskItems.isEmpty() || i >= mTaskItems.size()){
            return null;
        }
        return mTaskItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(mTaskItems == null || i < mTaskItems.size()){
            return getTaskItemView(convertView, i);
        }
        return convertView;
    }

    private View getTaskItemView(View itemView, int i){
        TaskViewHolder viewHolder;
        // A fresh row gets its holder stored in the tag. A recycled row reuses the holder from its
        // tag, which works because every row here is inflated from the same layout.
        if(itemView == null){
            itemView = View.inflate(mContext, R.layout.dk, null);
            viewHolder = new TaskViewHolder(mContext, itemView);
            itemView.setTag(viewHolder);
        }else{
            viewHolder = (TaskViewHolder)itemView.getTag();
        }

        // the last row has no divider
        if (i == getCount() -1) {
            itemView.findViewById(R.id.ds).setVisibility(View.GONE);
        }else {
            // Reset explicitly because a recycled view may have been the last row before and still
            // have its divider hidden.
            itemView.findViewById(R.id.ds).setVisibility(View.VISIBLE);
        }

        WbMsgTaskItemDO task = getItem(i);
        if(task != null){
            viewHolder.bind(task, i);
        }
        return itemView;
    }
}
