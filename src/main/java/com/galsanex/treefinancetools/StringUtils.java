package com.galsanex.treefinancetools;

/**
 * 字符串判空
 */
public class StringUtils {

    /** null 或去掉首尾空白后为空 */
    public static boolean isTrimBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotTrimBlank(String str) {
        return !isTrimBlank(str);
    }

    /** 为空, 或是字符串 "null" (optString 取到 JSON null 时) */
    public static boolean isTrimBlankOrNull(String str) {
        return isTrimBlank(str) || "null".equalsIgnoreCase(str.trim());
    }
}
