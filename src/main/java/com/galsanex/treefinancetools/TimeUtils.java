package com.galsanex.treefinancetools;

/**
 * 时间
 */
public class TimeUtils {

    /** 当前时间毫秒数 */
    public static long getNowLong() {
        return System.currentTimeMillis();
    }
}
