/*
 * Lays out list data two cells per row and turns taps on either cell into controller messages.
 * getView keeps one AllItemBiserialViewHolder per row view, takes the row's items from
 * getItems(position) with index 0 as the left cell and index 1 as the right, and binds them. One
 * shared click listener reads two view tags that the holder sets: one names the cell side and
 * action, the other holds the row position. It then sends the matching event, with the AllItem and
 * the position, to mController.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.AllItem;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.datatype.AllItemBiserialUiItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

/**
 * 标签页双列adapter
 */
public class AllItemBiserialAdapter extends WbBaseAdapter {
    
    /**
     * Event codes passed as the first argument to mController.processMessage, each paired with the
     * tapped AllItem and the row position.
     */
    public static final int EVENT_ITEM_CLICKED = 1001; // 点击内容
    
    public static final int EVENT_COMMENT_CLICKED = 1002; // 点击评论
    
    public static final int EVENT_SUPPORT_CLICKED = 1003; // 点击支持
    
    private int width;

    public AllItemBiserialAdapter(Context context) {
        super(context);
        mContext = context;
        // Each cell is half the screen width after 18dp of margins. Example: a 1080px screen at
        // density 3 has 54px of margin, so (1080 - 54) / 2 = 513px, which the holder uses as both
        // width and height of each image frame.
        width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(18.0F)) / 2;
    }
    
    private Context mContext;
    
    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View converView, int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception while reading tags or casting data is swallowed, so a malformed tap is
            // simply ignored.
            try {
                if(mController == null) {
                    return;
                }
                String tag = (String)v.getTag(R.id.oa);
                if(tag == null) {
                    return;
                }
                // Row position stamped by the holder's bindData; a row with no items produces no
                // event.
                int position = (Integer)v.getTag(R.id.ob);
                List<WBItem> dataList = getItems(position);
                if(dataList == null || dataList.isEmpty()) {
                    return;
                }
                int event = -1;
                AllItem item = null;
                // The left_ tags need at least one item and the right_ tags need two; a right tap
                // on a row holding a single item finds no item and sends nothing.
                if("left_item".equals(tag)) {
                    if(dataList.size() > 0) {
                        event = EVENT_ITEM_CLICKED;
                        item = (AllItem)dataList.get(0).getData();
                    }
                } else if("right_item".equals(tag)) { 
                    if(dataList.size() > 1) {
                        event = EVENT_ITEM_CLICKED;
                        item = (AllItem)dataList.get(1).getData();
                    }
                } else if("left_comment".equals(tag)) { 
                    if(dataList.size() > 0) {
                        event = EVENT_COMMENT_CLICKED;
                        item = (AllItem)dataList.get(0).getData();
                    }
                } else if("right_comment".equals(tag)) { 
                    if(dataList.size() > 1) {
                        event = EVENT_COMMENT_CLICKED;
                        item = (AllItem)dataList.get(1).getData();
                    }
                } else if("left_support".equals(tag)) { 
                    if(dataList.size() > 0) {
                        event = EVENT_SUPPORT_CLICKED;
                        item = (AllItem)dataList.get(0).getData();
                    }
                } else if("right_support".equals(tag)) { 
                    if(dataList.size() > 1) {
                        event = EVENT_SUPPORT_CLICKED;
                        item = (AllItem)dataList.get(1).getData();
                    }
                }
                
                if(item != null && event != -1) {
                    mController.processMessage(event, item, position);
                }
            } catch(Throwable tr) {
            }
        }
    };
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of mData returns convertView unchanged, which is null when no
        // view was recycled.
        if(position < mData.size()) {
            AllItemBiserialViewHolder holder;
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.F, null);
                holder = new AllItemBiserialViewHolder(mContext, convertView, width, mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (AllItemBiserialViewHolder)convertView.getTag();
            }
            List<WBItem> dataList = getItems(position);
            if(dataList == null) {
                return convertView;
            }
            // A missing right item stays null, and the holder then hides the right cell.
            AllItemBiserialUiItem item = new AllItemBiserialUiItem();
            if(dataList.size() > 0) {
                item.leftItem = (AllItem)dataList.get(0).getData();
            }
            if(dataList.size() > 1) {
                item.rightItem = (AllItem)dataList.get(1).getData();
            }
            holder.bindData(item, position, getTag());
        }
        return convertView;
    }
}
