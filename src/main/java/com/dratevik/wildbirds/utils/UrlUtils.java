package com.dratevik.wildbirds.utils;

/**
 * URL helpers, including the sized variants of server images served through the CDN.
 */
public class UrlUtils {

    /**
     * Image sizes the CDN serves, width x height in pixels; 20000 stands for "any" on that side.
     */
    public enum IMG_SIZE {
        SIZE_100x100(100, 100),
        SIZE_200x200(200, 200),
        SIZE_300x300(300, 300),
        SIZE_500x500(500, 500),
        SIZE_20000x400(20000, 400),
        SIZE_20000x700(20000, 700),
        SIZE_700x20000(700, 20000);

        public final int width;
        public final int height;

        IMG_SIZE(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private UrlUtils() {
    }

    /**
     * True for an http:// or https:// URL (any case).
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isValidUrl(String url) {
        return isHttpUrl(url);
    }

    /**
     * The sized variant of an image URL: the size goes as the query parameter "size=WxH",
     * e.g. http://img.example/a.jpg becomes http://img.example/a.jpg?size=100x100. URLs that are
     * not http(s), including null, are returned unchanged.
     */
    public static String getCdnUrl(String url, IMG_SIZE size) {
        if (!isHttpUrl(url) || size == null) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "size=" + size.width + "x" + size.height;
    }
}
