/*
 * Builds a Picasso instance on the application context, with a bounded memory cache and a listener
 * that logs each failed load together with its URI.
 */
package com.dratevik.wildbirds.utils.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

public class WbPicasso {

	public static final String TAG = "WbPicasso";

	public Picasso createPicasso() {
		Context context = WBApplication.getAppContext();
		// Integer division runs first, so a max memory of 1,000,099 gives 10,000 * 30 = 300,000,
		// about 30 percent rounded down.
		int cacheSize = Utils.getMaxMemory() / 100 * 30;
		Picasso.Builder builder = new Picasso.Builder(context);
		builder.memoryCache(new LruCache(cacheSize));

		builder.listener(new Picasso.Listener() {

			@Override
			public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
				WBLog.warn(TAG, uri == null ? "" : uri.toString(), e);
			}
		});

		return builder.build();
	}
}
