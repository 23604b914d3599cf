/*
 * Adapts Volley's image cache to a two-level store. Each URL becomes a key through the
 * KeyGenerator; reads try memory first and fall back to disk, while writes go to both levels. The
 * disk cache signals a miss by throwing NullPointerException, which is caught here so Volley
 * receives null.
 */
package com.daldetec.module.imagecache;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

public class CacheEngine implements ImageLoader.ImageCache {

    private KeyGenerator keyGenerator;
    private BitmapCache memoryCache;
    private BitmapCache diskCache;

    public CacheEngine(KeyGenerator keyGenerator, BitmapCache memoryCache, BitmapCache diskCache) {
        this.keyGenerator = keyGenerator;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        final String tag = "ImageCacheEngine";
        Bitmap bitmap = null;
        try {
            String key = keyGenerator.toKey(url);
            bitmap = memoryCache.get(key);
            // On a disk hit, the bitmap is copied into memory so the next lookup skips disk; a
            // disk miss throws before that put runs.
            if (bitmap == null) {
                Log.d(tag, "load disk cache.");
                bitmap = diskCache.get(key);
                memoryCache.put(key, bitmap);
            }
        } catch (NullPointerException exception) {
            Log.d(tag, "getBitmap", exception);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        try {
            String key = keyGenerator.toKey(url);
            Log.d("ImageCacheEngine", "engine put => " + key);
            memoryCache.put(key, bitmap);
            diskCache.put(key, bitmap);
        } catch (NullPointerException | IllegalArgumentException exception) {
            Log.d("ImageCacheEngine", "putBitmap", exception);
        }
    }
}
