/*
 * Builds a Picasso loader on the application context, with an LRU memory cache sized from the
 * maximum memory that Utils reports.
 */
package com.dratevik.wildbirds.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.dratevik.wildbirds.WBApplication;

public class WbPicasso {
    public Picasso createPicasso() {
        Context context = WBApplication.getAppContext();
        Picasso.Builder builder = new Picasso.Builder(context);
        // memory cache takes 35% of the available memory
        final int memCacheFileSize = Utils.getMaxMemory() / 100 * 35;
        builder.memoryCache(new LruCache(memCacheFileSize));
        return builder.build();
    }
}
