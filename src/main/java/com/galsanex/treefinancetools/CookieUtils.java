package com.galsanex.treefinancetools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsanex.treefinancetools.pojo.CCookie;

import java.io.File;
import java.util.ArrayList;

/**
 * 读 WebView (Chromium) 的 cookie 库
 */
public class CookieUtils {

    /**
     * app_webview/Default/Cookies 或 app_webview/Cookies 里的全部 cookie; 库不存在时为空
     */
    public static ArrayList<CCookie> getAllCookieFromDB(Context context) {
        ArrayList<CCookie> cookies = new ArrayList<>();
        File dir = context.getDir("webview", Context.MODE_PRIVATE);
        File db = new File(dir, "Default/Cookies");
        if (!db.exists()) {
            db = new File(dir, "Cookies");
        }
        if (!db.exists()) {
            return cookies;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = database.rawQuery("SELECT host_key, name, value, path FROM cookies", null);
            while (cursor.moveToNext()) {
                cookies.add(new CCookie(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } catch (Exception e) {
            LogUtil.e("read cookies: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return cookies;
    }
}
