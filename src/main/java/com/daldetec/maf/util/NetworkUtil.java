package com.daldetec.maf.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldetec.maf.app.AppLifecycleTracker;

/**
 * 网络状态
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** 当前网络类型 (ConnectivityManager.TYPE_*), 无网络时为 -1 */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork(AppLifecycleTracker.getInstance().getContext());
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
