/*
 * Offers static shortcuts onto the ImageLoader singleton for showing an image in an ImageView or
 * loading it for a listener. Two DisplayImageOptions presets are built on first use and then
 * shared by all callers.
 */
package com.nostra13.universalimageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dratevik.wildbirds.R;

public class ImageLoaderHelper {
    private static DisplayImageOptions defaultOptions = null;
    private static DisplayImageOptions stubOptions = null;

    public static void displayImage(String url, ImageView imageView) {
        // The two-argument form uses the placeholder preset, not the default one.
        displayImageWithOptions(url, imageView, getStubOptions());
    }

    public static void displayImageWithOptions(String url, ImageView imageView,
            DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayImageWithListener(String url, ImageView imageView,
            DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    public static void loadImage(String url, DisplayImageOptions options,
            ImageLoadingListener listener) {
        // No ImageView is bound here; the loaded image reaches only the listener.
        ImageLoader.getInstance().loadImage(url, options, listener);
    }
    
    public static DisplayImageOptions getDefaultOptions() {
        if( defaultOptions == null) {
            // The default preset is a builder with nothing set.
            defaultOptions = new DisplayImageOptions.Builder().build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getStubOptions() {
        if( stubOptions == null) {
            // Shows the placeholder drawable while the image is loading.
            stubOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_placeholder).build();
        }
        return stubOptions;
    }
}
