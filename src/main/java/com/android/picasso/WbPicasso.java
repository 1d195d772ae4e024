/*
 * Creates a new Picasso instance on the application context with a size-limited LRU memory cache,
 * so each call yields a separate instance with its own cache.
 */
package com.android.picasso;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.utils.Utils;

public class WbPicasso {

    public Picasso createPicasso() {
        Context context = WBApplication.getAppContext();
        // Memory cache gets a quarter of the size reported by Utils
        int maxSize = Utils.getMaxMemory() / 100 * 25;
        Picasso.Builder builder = new Picasso.Builder(context);
        // Dividing by 100 before multiplying drops the remainder: a max memory of 1050 gives 10 *
        // 25 = 250, not 262.
        builder.memoryCache(new LruCache(maxSize));
        Picasso pic = builder.build();
        return pic;
    }
}
