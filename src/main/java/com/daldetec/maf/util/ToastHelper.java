package com.daldetec.maf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局唯一的提示: 新提示替换正在显示的提示, 可在任意线程调用。
 * 同时保存本次进程内的页面数据 (用户名、认证状态等), 供各页面间共享。
 */
public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private Context appContext;
    private Toast current;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return instance;
    }

    public static ToastHelper getInstance(Context context) {
        instance.appContext = context.getApplicationContext();
        return instance;
    }

    public static ToastHelper with(Context context) {
        return getInstance(context);
    }

    public void show(final String message) {
        if (appContext == null || TextUtils.isEmpty(message)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                current = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
                current.show();
            }
        });
    }

    public void dismiss() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /** 没有保存过时返回空串 */
    public String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** 没有保存过时返回 -1 (未知) */
    public int getInt(String key) {
        String value = values.get(key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }
}
