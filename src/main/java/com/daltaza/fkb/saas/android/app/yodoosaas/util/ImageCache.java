package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide memory cache of decoded pictures, keyed by file path. Its size is fixed by the
 * first {@link ImageCacheParams} given (or the default), counted in kilobytes of bitmap data.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> memoryCache;

    public static class ImageCacheParams {
        /** Cache size in kilobytes; an eighth of the heap by default. */
        int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

        /**
         * @param percent share of the heap, e.g. 0.25f
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        return getInstance(new ImageCacheParams());
    }

    public static synchronized ImageCache getInstance(ImageCacheParams params) {
        if (instance == null) {
            instance = new ImageCache(params);
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void clear() {
        memoryCache.evictAll();
    }
}
