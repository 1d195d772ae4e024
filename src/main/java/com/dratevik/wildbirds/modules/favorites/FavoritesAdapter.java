/*
 * Builds each favorites list row. It inflates the layout once per new view, stores a
 * FavoritesViewHolder in the view's tag, sets two per-position visibility flags and hands the
 * row's FavoritesItem to the holder. view2Holder and bindView are left as no-ops, and this class's
 * getView does the inflating and binding directly.
 */
package com.dratevik.wildbirds.modules.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

public class FavoritesAdapter extends WbBaseAdapter {

    public FavoritesAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View convertView, int pos) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int pos) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Positions at or past the data size skip all setup and return convertView as it was
    	// passed in.
    	if (position < mData.size()) {
    		FavoritesViewHolder viewHolder = null;
            boolean viewsUpdated = false;
			
    		if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.aL, null);
                viewHolder = new FavoritesViewHolder(mContext, convertView);
                convertView.setTag(viewHolder);
               
                // Marks a freshly built holder so it is not read back from the tag below; a
                // recycled view reuses the holder stored when it was first inflated.
                viewsUpdated = true;
            }
            
            // the divider is hidden on the last row
            if (position == getCount() - 1) {
            	convertView.findViewById(R.id.dZ).setVisibility(View.GONE);
            }else {
            	// Set back to visible on purpose, because a recycled view that was last shown as
            	// the final row would otherwise keep GONE.
            	convertView.findViewById(R.id.dZ).setVisibility(View.VISIBLE);
            }
            
            // The ec view shows on row 0 only; the else branch hides it again when a recycled
            // first-row view is reused further down.
            if (position == 0) {
            	convertView.findViewById(R.id.ec).setVisibility(View.VISIBLE);
            }else {
            	convertView.findViewById(R.id.ec).setVisibility(View.GONE);
            }
            
            if (!viewsUpdated) {
                viewHolder = (FavoritesViewHolder) convertView.getTag();
            }
            
            // The cast needs the item at this position to carry a FavoritesItem, or it throws
            // ClassCastException; getTag() is passed through so the holder can attach it to the
            // image request.
            viewHolder.bindItem((FavoritesItem)this.getItem(position).getData(), position, getTag());
    	}
    	
    	return convertView;
    }

}
