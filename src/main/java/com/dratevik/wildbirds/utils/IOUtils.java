package com.dratevik.wildbirds.utils;

import com.dratevik.wildbirds.core.cache.FileCache;

import java.io.Serializable;

/**
 * Stream helpers of {@link IOUtil} plus keyed byte storage on top of {@link FileCache}.
 */
public class IOUtils extends IOUtil {

    /**
     * Where keyed data lives: FILES = the app files dir, EXTERNAL = the external files dir.
     */
    public enum POSITION {
        FILES,
        EXTERNAL
    }

    private static FileCache getCache(POSITION position) {
        return position == POSITION.EXTERNAL ? FileCache.getExternalCache()
                : FileCache.getFilesDirCache();
    }

    public static byte[] getBytes(String key) {
        return getBytesAt(POSITION.FILES, key);
    }

    public static void putBytes(String key, byte[] bytes) {
        getCache(POSITION.FILES).put(key, bytes);
    }

    public static byte[] getBytesAt(POSITION position, String key) {
        return getCache(position).get(key);
    }

    public static void putSerializableAt(POSITION position, String key, Serializable object) {
        getCache(position).put(key, ObjByteUtils.serialize(object));
    }

    public static void removeBytesAt(POSITION position, String key) {
        getCache(position).remove(key);
    }
}
