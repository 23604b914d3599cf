package com.daldetec.loan.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸 (像素), 用前先 {@link #init}
 */
public class DisplayUtils {

    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
