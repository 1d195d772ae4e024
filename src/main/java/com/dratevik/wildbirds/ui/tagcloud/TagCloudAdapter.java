/*
 * Serves tag strings as plain TextViews and reuses a convertView only when it already is a
 * TextView. Item ids are the positions, and a null list counts as empty.
 */
package com.dratevik.wildbirds.ui.tagcloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratevik.wildbirds.R;

import java.util.List;

/**
 * One TextView per tag for a {@link TagCloudLayout}; the tag text is kept on the view under
 * R.id.nY for the click listeners.
 */
public class TagCloudAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mTags;

    public TagCloudAdapter(Context context, List<String> tags) {
        mContext = context;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags == null ? 0 : mTags.size();
    }

    @Override
    public String getItem(int position) {
        // Unlike getCount, this has no guard for a null list, so callers must stay below getCount.
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        String tag = getItem(position);
        textView.setText(tag);
        // Stored under a resource-id key rather than the plain tag slot, so setTag(Object) stays
        // free for other uses of the same view.
        textView.setTag(R.id.nY, tag);
        return textView;
    }
}
