package com.dratevik.wildbirds.app.base;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;

/**
 * View holder that loads images through a shared Picasso instance, passing its page key with each
 * request.
 */
public class BaseViewHolder extends WBListBaseAdapter.ViewHolder {
    public Context context;
    public View view;
    /**
     * Fetched from the shared service proxy under the key "picasso".
     */
    protected Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
    private String pageKey;

    public BaseViewHolder(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }


    public RequestCreator loadImage(String imgUrl) {
        // The page key is not set as the request tag: callers tag the request themselves and a
        // Picasso request takes one tag only.
        return picasso.load(imgUrl);
    }
}
