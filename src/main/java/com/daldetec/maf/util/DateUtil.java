package com.daldetec.maf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化 (UTC)
 */
public class DateUtil {

    /** 开放平台请求头 X-PPD-TIMESTAMP 的格式 */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** HTTP 响应头 Date 的格式 (RFC 1123) */
    public static final String DATE_HEADER_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    public static String format(String pattern, long timeMillis) {
        return create(pattern).format(timeMillis);
    }

    /** 解析失败时返回当前时间 */
    public static long parse(String pattern, String text) {
        try {
            return create(pattern).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    private static SimpleDateFormat create(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
