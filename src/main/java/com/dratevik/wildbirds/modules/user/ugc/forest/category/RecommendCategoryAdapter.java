/*
 * Adapter for a category grid whose tiles are built in code: a vertical LinearLayout with a cover
 * image filling the height above a one-line name. A new tile gets a RecommendCategoryViewHolder
 * stored as its tag, and a recycled tile reuses that holder. Every getView call binds the holder
 * to the item and position. setItems swaps the list and tells the grid at once.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgCategoryItemDO;

import java.util.List;

/**
 * Grid of category tiles (cover above name), bound by RecommendCategoryViewHolder.
 */
public class RecommendCategoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; null makes the grid empty.
     */
    private List<WbMsgCategoryItemDO> mItems;

    public RecommendCategoryAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<WbMsgCategoryItemDO> items) {
        mItems = items;
        // Notifies immediately, so setItems should be called on the UI thread.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public WbMsgCategoryItemDO getItem(int position) {
        // Null before setItems; a position past the end still throws from the list.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendCategoryViewHolder holder;
        if (convertView == null) {
            convertView = createTile();
            // One holder per tile, kept in the tag so a recycled tile binds through the same
            // holder.
            holder = new RecommendCategoryViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendCategoryViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    private View createTile() {
        LinearLayout tile = new LinearLayout(mContext);
        tile.setId(R.id.kT);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        // AbsListView.LayoutParams because the grid is the tile's parent; ITEM_SIZE for both sides
        // makes the tile square.
        tile.setLayoutParams(new AbsListView.LayoutParams(RecommendCategoryViewHolder.ITEM_SIZE,
                RecommendCategoryViewHolder.ITEM_SIZE));
        ImageView cover = new ImageView(mContext);
        cover.setId(R.id.kU);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 gives the image whatever height the name leaves.
        tile.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView name = new TextView(mContext);
        name.setId(R.id.kV);
        name.setGravity(Gravity.CENTER);
        // One line keeps a long name from growing taller and shrinking the weighted image.
        name.setSingleLine(true);
        tile.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return tile;
    }
}
