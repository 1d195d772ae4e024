/*
 * Lays out the list as rows of up to three user cards. getView inflates one row layout per
 * recycled view and keeps a ForestViewHolder in the view's tag. It then passes the holder the data
 * of the row's WBItems from getItems. A shared click listener reads the row and column tags the
 * holder stores on each card and looks that item up again. It then sends EVENT_ITEM_CLICKED to the
 * controller with the GeekItem, the row and the column.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class ForestAdapter extends WbBaseAdapter {

    public static final int EVENT_ITEM_CLICKED = 1001;

    /**
     * Card width splits the screen into three after a 56dp margin. With a 1080px screen and 56dp
     * as 168px, width is (1080 - 168) / 3 = 304, and height adds 80dp: 304 + 240 = 544.
     */
    private int width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(56.0F))
            / 3;
    private int height = width + UiUtils.dpToPx(80.0F);

    private  View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController != null) {
                try {
                    // Row position and column index come from tags that ForestViewHolder sets on
                    // each card, so the item is found again at click time rather than captured
                    // when the row was bound.
                    int position = (Integer) v.getTag(R.id.ob);
                    List<WBItem> items = getItems(position);
                    if (items != null) {
                        int index = (Integer) v.getTag(R.id.oa);
                        GeekItem geekItem = (GeekItem) items.get(index).getData();
                        if (geekItem != null) {
                            mController.processMessage(EVENT_ITEM_CLICKED, geekItem, position, index);
                        }
                    }
                } catch (Throwable e) {

                }
            }
        }
    };

    public ForestAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int index) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int index) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the data returns the recycled view unchanged, which may be null.
        if (position >= mData.size()) {
            return convertView;
        }
        View view = convertView;
        ForestViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.aU, null);
            holder = new ForestViewHolder(mContext, view, mOnClickListener, width, height);
            holder.setPageKey(getPageKey());
            view.setTag(holder);
        } else {
            holder = (ForestViewHolder) view.getTag();
        }
        List<WBItem> items = getItems(position);
        if (items != null) {
            GeekItem item0 = null;
            GeekItem item1 = null;
            GeekItem item2 = null;
            if (items.size() > 0) {
                item0 = (GeekItem) items.get(0).getData();
            }
            if (items.size() > 1) {
                item1 = (GeekItem) items.get(1).getData();
            }
            if (items.size() > 2) {
                item2 = (GeekItem) items.get(2).getData();
            }
            // Missing slots are passed as null, so a last row with one or two items hides the
            // remaining cards.
            holder.bindItems(item0, item1, item2, position);
        }
        return view;
    }
}
