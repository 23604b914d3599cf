package com.daldetec.maf.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置, 都存在同一个 SharedPreferences 文件 {@link #PREFS_NAME} 中。
 * get/load 与 getString 同义, save/saveString 与 put 同义。
 */
public class PreferenceUtil {

    public static final String PREFS_NAME = "daldetec_loan_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String get(Context context, String key) {
        return getString(context, key, null);
    }

    public static String load(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean load(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
