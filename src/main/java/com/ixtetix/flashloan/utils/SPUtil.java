/*
 * Reads and writes single values in SharedPreferences. On each call the file is chosen from the
 * store number through RefConfig.getNameByPackage and opened with MODE_PRIVATE. Writes use commit,
 * which returns only after writing to disk; its success result is ignored here. put dispatches on
 * the runtime type of the value, and both get and getValue just call getString.
 */
package com.ixtetix.flashloan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetix.flashloan.net.RefConfig;

/**
 * SharedPreferences工具。
 */
public class SPUtil {

    /**
     * preferences is reassigned by every method and editor by every write, so each field holds
     * only what the last call opened, whatever its thread or store.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /**
     * 存储一个String类型的值。
     */
    public static void putString(Context context, String key, String value, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 存储一个int类型的值。
     */
    public static void putInt(Context context, String key, int value, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 取出一个String类型的值
     *
     * @param defValue 没有值时指定的默认值
     */
    public static String getString(Context context, String key, String defValue, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    /**
     * 取出一个int类型的值
     *
     * @param defValue 没有值时指定的默认值
     */
    public static int getInt(Context context, String key, int defValue, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 按值的类型存储(String/int/boolean)。
     */
    public static void put(Context context, String key, Object value, int store) {
        // Any value that is not an Integer or Boolean is stored as text: a Long 5 is saved as "5",
        // and null as "null".
        if (value instanceof Integer) {
            putInt(context, key, (Integer) value, store);
        } else if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value, store);
        } else {
            putString(context, key, String.valueOf(value), store);
        }
    }

    public static String get(Context context, String key, String defValue, int store) {
        return getString(context, key, defValue, store);
    }

    public static String getValue(Context context, String key, String defValue, int store) {
        return getString(context, key, defValue, store);
    }

    /**
     * Clear all values.
     */
    public static void clear(Context context, int store) {
        preferences = context.getSharedPreferences(RefConfig.getNameByPackage(context, store), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Removes every key, but only from the file chosen by store.
        editor.clear();
        editor.commit();
    }

}
