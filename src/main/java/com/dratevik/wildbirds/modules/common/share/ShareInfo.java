package com.dratevik.wildbirds.modules.common.share;

import android.graphics.Bitmap;

/**
 * What one share carries. The senders (WXEntry, ShareQQ) pick the form from the fields that are
 * set: a web page when url is set, else an image from imageUrl, else the text in description.
 */
public class ShareInfo {
    public String title;
    public String description;
    /**
     * Target page of the share.
     */
    public String url;
    /**
     * Image address: QQ takes it as given, WeChat reads it as a local file path.
     */
    public String imageUrl;
    /**
     * Thumbnail for WeChat; it is recycled once sent.
     */
    public Bitmap thumb;
}
