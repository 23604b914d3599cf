package com.daldetec.module.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 按字节数计容量的位图 LRU 缓存
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
