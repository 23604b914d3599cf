/*
 * Converts between second-based timestamps and date strings with SimpleDateFormat, using the
 * default time zone and locale. formatDate and formatDateTime multiply seconds by 1000 before
 * formatting. dateToTimestamp parses yyyy-MM-dd to midnight and returns the seconds as a string.
 */
package com.ixtetix.flashloan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间转时间戳
 */
public class TimestampUtils {

    /**
     * 秒转成yyyy年MM月dd日
     */
    public static String formatDate(long time) {
        String date;
        SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日");
        date = s.format((long) time * 1000);
        System.out.println(time * 1000);
        return date;
    }

    public static String dateToTimestamp(String time) {
        String date = "";
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Empty or unparsable input returns an empty string. A null input throws inside the
            // try and also returns empty.
            if (!time.equals("")) {

                Date times = s.parse(time);
                long l = times.getTime();
                date = Long.toString(l / 1000);
                System.out.println("时间戳＝" + date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 秒转成yyyy-MM-dd  HH:mm:ss
     */
    public static String formatDateTime(long time) {
        String date;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        date = s.format((long) time * 1000);
        System.out.println(time * 1000);
        return date;
    }

}
