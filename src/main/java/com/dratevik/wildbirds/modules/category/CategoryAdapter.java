/*
 * Feeds a ListView with CategoryItem rows and recycles row views. Each new row is inflated once
 * and given a CategoryViewHolder stored in its tag. A reused row gets that holder back instead of
 * looking up its child views again. The view with id aA is hidden on the final row and shown on
 * every other row, and then the holder binds the item.
 */
package com.dratevik.wildbirds.modules.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter
{
    private Context mContext;
    private List<CategoryItem> mCategoryItems;
    
    public CategoryAdapter(Context context, List<CategoryItem> items)
    {
        mContext = context;
        mCategoryItems = items;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the ListView draws no rows rather than failing.
        return mCategoryItems == null ? 0 : mCategoryItems.size();
    }
    
    @Override
    public CategoryItem getItem(int position)
    {
        return mCategoryItems == null ? null : mCategoryItems.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are the row positions themselves, so an item's id changes if the list is reordered.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Positions at or past the list end skip binding and return convertView unchanged.
        if (position < mCategoryItems.size())
        {
            CategoryViewHolder holder = null;
            
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.R, null);
                holder = new CategoryViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (CategoryViewHolder)convertView.getTag();
            }
            
            // the last item hides its divider
            if (position == getCount() - 1)
            {
                convertView.findViewById(R.id.aA).setVisibility(View.GONE);
            }
            else
            {
                // Visibility is set in both branches because a recycled row may still carry GONE
                // from the time it showed the last item.
                convertView.findViewById(R.id.aA).setVisibility(View.VISIBLE);
            }
            
            holder.bind(mContext, getItem(position), position);
        }
        
        return convertView;
    }
}
