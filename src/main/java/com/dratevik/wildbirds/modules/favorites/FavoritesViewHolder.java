/*
 * Looks up the three views of a favorites row once, then fills them from a FavoritesItem on each
 * bind, loading the large title picture asynchronously and rendering the introduction as HTML.
 */
package com.dratevik.wildbirds.modules.favorites;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;

public class FavoritesViewHolder extends BaseViewHolder {
    private ImageView picView;
    private TextView nameView;
    private TextView descView;

    public FavoritesViewHolder(Context context, View convertView) {
        super (context, convertView);

        picView = (ImageView) view.findViewById(R.id.ea);
        nameView = (TextView) view.findViewById(R.id.eb);
        descView = (TextView) view.findViewById(R.id.dY);        
    }

    public void bindItem(FavoritesItem favoritesItem, int pos, String tag) {
        // The placeholder shows until the picture arrives, and the adapter's tag is attached to
        // the request so requests from the same list share it.
        loadImage(favoritesItem.titlePicLargeUrl)
        .placeholder(R.drawable.bm)
        .tag((Object) tag)
        .into(picView);
        
        nameView.setText(favoritesItem.title);
        // Html.fromHtml turns markup in the introduction into styled text, so tags are rendered
        // rather than printed.
        descView.setText(Html.fromHtml(favoritesItem.introduction));        
    }
}
