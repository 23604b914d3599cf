package com.galsanex.treefinancetools;

import android.util.Log;

/**
 * 日志, 只在 DEBUG 时输出
 */
public class LogUtil {

    public static boolean DEBUG = false;

    private static final String TAG = "treefinance";

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
