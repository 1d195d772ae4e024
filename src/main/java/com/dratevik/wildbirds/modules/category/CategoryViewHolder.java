/*
 * Caches the icon, title and description child views of one category row, so a recycled row can be
 * rebound without repeated findViewById lookups. bind copies a CategoryItem's icon resource and
 * texts into those views.
 */
package com.dratevik.wildbirds.modules.category;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;

public class CategoryViewHolder
{
    private View itemView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    
    public CategoryViewHolder(View view)
    {
        itemView = view;
        iconView = (ImageView)itemView.findViewById(R.id.aB);
        titleView = (TextView)itemView.findViewById(R.id.aC);
        descView = (TextView)itemView.findViewById(R.id.az);
    }
    
    public void bind(Context context, CategoryItem item, int position)
    {
        iconView.setImageResource(item.iconResId);
        titleView.setText(item.title);
        descView.setText(item.desc);
    }
}
