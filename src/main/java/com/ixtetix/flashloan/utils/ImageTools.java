package com.ixtetix.flashloan.utils;

import android.graphics.Bitmap;

/**
 * 图片处理工具。
 */
public class ImageTools {

    /** 缩放图片到指定宽高 */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
