/*
 * Keeps bitmaps in memory, logging each access and passing every get and put to a BitmapLruCache
 * built with the constructor's maxSize.
 */
package com.daldetec.module.imagecache;

import android.graphics.Bitmap;
import android.util.Log;

public class MemoryCache implements BitmapCache {

    BitmapLruCache lruCache;

    public MemoryCache(int maxSize) {
        lruCache = new BitmapLruCache(maxSize);
    }

    @Override
    public void put(String key, Bitmap bitmap) throws IllegalArgumentException {
        Log.d(">> MemoryCache", "add => " + key);
        lruCache.put(key, bitmap);
    }

    @Override
    public Bitmap get(String key) throws NullPointerException {
        Log.d(">> MemoryCache", "get => " + key);
        return lruCache.get(key);
    }
}
