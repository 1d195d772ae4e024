/*
 * Supplies sticker thumbnails from a list of Addon entries, each drawn from a drawable resource
 * id. Each row is inflated once, given a square size of WIDTH and cached with an EffectHolder in
 * its view tag. Recycled views then only have their image swapped in showItem.
 */
package com.dratevik.wildbirds.modules.user.issue.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.ui.view.sticker.model.Addon;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class StickerAdapter extends BaseAdapter
{

    /**
     * Computed once when the class loads: screen height minus screen width, minus 116dp, the
     * R.dimen.bu size and the status bar height, plus 12dp. On a 1920x1080 screen the first
     * subtraction alone leaves 840 px before the other pixel terms apply.
     */
    private static final int WIDTH = UiUtils.getScreenHeight() - UiUtils.getScreenWidth() - UiUtils.dpToPx(116.0F) - WBApplication.getAppContext().getResources()
        .getDimensionPixelSize(R.dimen.bu) - UiUtils.getStatusBarHeight() + UiUtils.dpToPx(12.0F);

    private Context mContext;

    /**
     * Stored by reference from the constructor, so later edits to the caller's list change what
     * getCount and getItem return.
     */
    private List<Addon> filterUris;

    public StickerAdapter(Context context, List<Addon> uris)
    {
        this.filterUris = uris;
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return filterUris.size();
    }

    @Override
    public Object getItem(int position)
    {
        return filterUris.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are plain positions, so an id follows the slot and not the Addon when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        EffectHolder holder;
        if (convertView == null)
        {
            view = View.inflate(mContext, R.layout.dc, null);
            // Only the nL child is resized to a WIDTH by WIDTH square. This happens once per
            // inflated view, and recycled views keep that size.
            View viewSize = view.findViewById(R.id.nL);
            ViewGroup.LayoutParams layoutParams = viewSize.getLayoutParams();
            layoutParams.width = WIDTH;
            layoutParams.height = WIDTH;
            viewSize.setLayoutParams(layoutParams);

            holder = new EffectHolder();
            holder.image = (ImageView) view.findViewById(R.id.dy);

            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (EffectHolder) view.getTag();
        }

        Addon uri = (Addon) getItem(position);
        return showItem(view, holder, uri);
    }

    private View showItem(View v, EffectHolder holder, Addon uri)
    {
        holder.image.setImageResource(uri.getResId());
        return v;
    }

    class EffectHolder
    {
        ImageView image;
    }
}
