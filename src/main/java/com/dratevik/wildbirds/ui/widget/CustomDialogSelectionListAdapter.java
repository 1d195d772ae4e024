/*
 * Supplies the string rows for the selection ListView that CustomDialog.Builder.setSelectionItems
 * builds. The adapter inflates one of two row layouts, chosen once per adapter by isSingleLine,
 * and recycles row views through a holder stored in the view tag.
 */
package com.dratevik.wildbirds.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratevik.wildbirds.R;

public class CustomDialogSelectionListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mSelectionStrs;
	private boolean mIsSingleLine;
	
	public CustomDialogSelectionListAdapter(Context context, String[] selectionStrs, boolean isSingleLine) {
		mInflater = LayoutInflater.from(context);
		mSelectionStrs = selectionStrs;
		mIsSingleLine = isSingleLine;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// Assumes a non-null array; the Builder creates this adapter only for a non-empty one.
		return mSelectionStrs.length;
	}

	@Override
	public Object getItem(int position) {
		return mSelectionStrs[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so item-click callbacks receive the array index as both position
		// and id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
        // Because isSingleLine is fixed for the adapter's lifetime, a recycled view always has the
        // same layout a fresh one would get.
        if (convertView == null) {
        	if (mIsSingleLine)
        		convertView = mInflater.inflate(R.layout.ap, null);
        	else
        		convertView = mInflater.inflate(R.layout.ao, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.text = (TextView)convertView.findViewById(R.id.dn);
        holder.text.setText(mSelectionStrs[position]);
        
        return convertView;
	}

	static class ViewHolder {
		
		TextView text;

    }
}
