package com.galsanex.treefinancetools;

import android.os.Build;

/**
 * 系统版本判断
 */
public class VersionUtils {

    /** 5.0 及以上 */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
