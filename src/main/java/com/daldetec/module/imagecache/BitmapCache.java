/*
 * Contract for a single bitmap store keyed by string, read with get and written with put.
 */
package com.daldetec.module.imagecache;

import android.graphics.Bitmap;

/**
 * 请遵循单一职责原则，不同的缓存实现请继承此类。
 * 例如内存缓存，磁盘缓存，数据库缓存，服务器缓存。
 */
public interface BitmapCache {

    Bitmap get(String key) throws NullPointerException;

    void put(String key, Bitmap bitmap) throws IllegalArgumentException;

}
