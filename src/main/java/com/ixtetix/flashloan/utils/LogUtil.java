/*
 * Writes strings longer than 3000 characters to the error log in numbered 3000-character pieces.
 * Shorter strings are written in one call.
 */
package com.ixtetix.flashloan.utils;

import android.util.Log;

/**
 * 分段打印出较长的Log日志
 */
public class LogUtil {
    public static void logLong(String tag,String str){
        if (str.length() > 3000) {
            Log.e(tag, "str.length = " + str.length());
            // For 7000 characters chunkCount is 2, which gives pieces 0 to 2 of 3000, 3000 and
            // 1000 characters. An exact multiple such as 6000 ends with an empty piece.
            int chunkCount = str.length() / 3000;// 分段打印的次数
            for (int i = 0; i <= chunkCount; i++) {
                int max = 3000 * (i + 1);
                if (max >= str.length()) {
                    Log.e(tag, "log " + i + " of " + chunkCount + ":" + str.substring(3000 * i));
                } else {
                    Log.e(tag, "log " + i + " of " + chunkCount + ":" + str.substring(3000 * i, max));
                }
            }
        } else {
            Log.e(tag, str);
        }
    }
}
